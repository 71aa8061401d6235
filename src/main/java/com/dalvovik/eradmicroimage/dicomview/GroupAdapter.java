/*
 * List adapter that draws one row per WLSetting, with a hidden delete button in each row. The
 * selected position is kept here; getSelectedPosition returns -1 when nothing is selected. The
 * selected row turns blue with white text, and its delete button appears only if the row is not
 * the first, so the entry at position 0 never offers deletion. Each label shows the setting's
 * name, and its width and level unless the name is "复位".
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;

import java.util.List;

public class GroupAdapter extends BaseAdapter{  
    private Context context;  
    private List<WLSetting> list;
    private int selectedPosition = -1;
      
    public GroupAdapter(Context context, List<WLSetting> list){  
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
        return position;  
    } 
    
    public void setSelectedPosition(int position){
    	selectedPosition = position;
    }

    public int getSelectedPosition(){
    	return selectedPosition;
    }
    
    @Override  
    public View  getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        
        if(convertView == null){
        	LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.group_item_view, null);
            holder = new ViewHolder();            
            convertView.setTag(holder);
            holder.groupItem = (TextView)convertView.findViewById(R.id.groupItem);
            holder.btndel = (Button)convertView.findViewById(R.id.btndel);
            
            // Hidden on creation, so a fresh row shows no delete button until getView selects it.
            holder.btndel.setVisibility(View.INVISIBLE);
            
            holder.ItemLayout = (LinearLayout)convertView.findViewById(R.id.LinearLayoutItem);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        
        if (selectedPosition == position) {  
        	Log.i("coder", "getView:----------" + String.valueOf(position));
        	holder.groupItem.setSelected(true);
        	holder.groupItem.setPressed(true);
        	holder.ItemLayout.setBackgroundColor(Color.BLUE);        	
        	// Position 0 keeps its button hidden even while selected.
        	if(position>0){
        		holder.btndel.setVisibility(View.VISIBLE);
        	}else{
        		holder.btndel.setVisibility(View.INVISIBLE);
        	}
        	holder.groupItem.setTextColor(Color.WHITE);
        } 
        else {  
        	holder.groupItem.setSelected(false);
        	holder.groupItem.setPressed(false); 
        	holder.ItemLayout.setBackgroundColor(Color.WHITE);  
        	// Rows that are not selected always hide the button, which also clears a button left
        	// visible on a recycled view.
        	holder.btndel.setVisibility(View.INVISIBLE);
        	holder.groupItem.setTextColor(Color.BLACK);
        }  
        
        WLSetting pInfo = list.get(position);
        // An exact string match. A null m_strName would throw here.
        if(pInfo.m_strName.compareTo("复位")==0){    
        	holder.groupItem.setText(pInfo.m_strName);
        }else{
        	// Example: name "CT", width 400 and level 40 give "CT W: 400 L: 40".
        	holder.groupItem.setText(pInfo.m_strName+" "+"W: "+String.valueOf(pInfo.m_nWidth)+" "+"L: "+String.valueOf(pInfo.m_nLevel));
        }
        
        return convertView;
    } 
    
    static class ViewHolder {  
    	LinearLayout ItemLayout;
    	TextView groupItem;
    	Button btndel;
    }   
}
