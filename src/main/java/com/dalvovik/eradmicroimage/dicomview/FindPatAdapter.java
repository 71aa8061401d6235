/*
 * List adapter that draws one row per FindPatInfo, showing its study number, patient ID, patient
 * name and study date. It keeps the caller's list by reference rather than a copy. The adapter
 * remembers one selected position, and getView paints that row blue with white text and every
 * other row white with black text. setSelectedPosition only stores the value; rows are repainted
 * only when the list view asks for views again, for example after notifyDataSetChanged.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;

import java.util.List;

public class FindPatAdapter extends BaseAdapter{  
    private Context context;  
    private List<FindPatInfo> list;
    /**
     * -1 matches no row, since positions start at 0, so at first nothing is highlighted.
     */
    private int selectedPosition = -1;
      
    public FindPatAdapter(Context context, List<FindPatInfo> list){  
        this.context = context;  
        this.list = list;  
    }  
    @Override  
    public int getCount(){  
        return list.size();  
    }  
    @Override  
    public Object getItem(int position){  
        return list.get(position);  
    }  
    @Override  
    public long getItemId(int position){  
        // The id is the position itself, so an item's id changes when rows before it are added or
        // removed.
        return position;  
    } 
    
    public void setSelectedPosition(int position){
    	selectedPosition = position;
    }
    
    @Override  
    public View  getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        
        // A new row view is inflated only when no recycled one is offered. Its child views are
        // looked up once and kept in the ViewHolder, so recycled rows skip findViewById.
        if(convertView == null){
        	LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.findpat_item_view, null);
            holder = new ViewHolder();            
            convertView.setTag(holder);
            holder.ItemStudyNO = (TextView)convertView.findViewById(R.id.itemstudyno);
            holder.ItemPatID = (TextView)convertView.findViewById(R.id.itempatid);
            holder.ItemPatName = (TextView)convertView.findViewById(R.id.itempatname);
            holder.ItemDate = (TextView)convertView.findViewById(R.id.itemdate);
            holder.ItemLayout = (LinearLayout)convertView.findViewById(R.id.LinearLayoutItem);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Both branches set every attribute, because a recycled view may still carry the highlight
        // of the row it showed before.
        if (selectedPosition == position) {  
        	Log.i("coder", "getView:----------" + String.valueOf(position));
        	holder.ItemStudyNO.setSelected(true);
        	holder.ItemPatID.setSelected(true);
        	holder.ItemPatName.setSelected(true);
        	holder.ItemDate.setSelected(true);     
        	holder.ItemStudyNO.setPressed(true);
        	holder.ItemPatID.setPressed(true);
        	holder.ItemPatName.setPressed(true);
        	holder.ItemDate.setPressed(true); 
        	holder.ItemLayout.setBackgroundColor(Color.BLUE);

        	holder.ItemStudyNO.setTextColor(Color.WHITE);
        	holder.ItemPatID.setTextColor(Color.WHITE );
        	holder.ItemPatName.setTextColor(Color.WHITE);
        	holder.ItemDate.setTextColor(Color.WHITE);

        } 
        else {  
        	holder.ItemStudyNO.setSelected(false);
        	holder.ItemPatID.setSelected(false);
        	holder.ItemPatName.setSelected(false);
        	holder.ItemDate.setSelected(false);     
        	holder.ItemStudyNO.setPressed(false);
        	holder.ItemPatID.setPressed(false);
        	holder.ItemPatName.setPressed(false);
        	holder.ItemDate.setPressed(false); 
        	holder.ItemLayout.setBackgroundColor(Color.WHITE);

        	holder.ItemStudyNO.setTextColor(Color.BLACK);
        	holder.ItemPatID.setTextColor(Color.BLACK );
        	holder.ItemPatName.setTextColor(Color.BLACK);
        	holder.ItemDate.setTextColor(Color.BLACK);
        }  
        
        // list.get throws if the position is beyond the list, so the list must not shrink without
        // the adapter being told.
        FindPatInfo pInfo = list.get(position);
        
        holder.ItemStudyNO.setText(pInfo.m_strStudyNO);	
        holder.ItemPatID.setText(pInfo.m_strPatID);
        holder.ItemPatName.setText(pInfo.m_strPatName);
        holder.ItemDate.setText(pInfo.m_strStudyDate);
        
        return convertView;
    } 
    
    static class ViewHolder {  
    	LinearLayout ItemLayout;
    	TextView ItemStudyNO;
        TextView ItemPatID;  
        TextView ItemPatName;
        TextView ItemDate;
    }   
}
