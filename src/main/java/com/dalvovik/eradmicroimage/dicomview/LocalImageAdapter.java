/*
 * List adapter that draws one row per string, reusing the group_item_view row layout. The selected
 * position is stored here. The selected row turns blue with white text and shows its delete
 * button, at any position. Every other row is white with black text and has its button hidden.
 * setSelectedPosition only stores the position; rows are repainted only when the list view asks
 * for views again, for example after notifyDataSetChanged.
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

public class LocalImageAdapter extends BaseAdapter{  
    private Context context;  
    private List<String> list;
    /**
     * -1 matches no row, so at first none is highlighted and no delete button shows.
     */
    private int selectedPosition = -1;
      
    public LocalImageAdapter(Context context, List<String> list){  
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
        // The id is the position, so it shifts when earlier entries are removed.
        return position;  
    } 
    
    public void setSelectedPosition(int position){
    	selectedPosition = position;
    }
    
    @Override  
    public View  getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        
        // A new view is inflated only when nothing is recycled. Its children are found once and
        // kept in the ViewHolder tag.
        if(convertView == null){
        	LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.group_item_view, null);
            holder = new ViewHolder();            
            convertView.setTag(holder);
            holder.groupItem = (TextView)convertView.findViewById(R.id.groupItem);
            holder.btndel = (Button)convertView.findViewById(R.id.btndel);
            
            // Starts hidden, so a fresh row shows no button until it is drawn as the selected one.
            holder.btndel.setVisibility(View.INVISIBLE);
            
            holder.ItemLayout = (LinearLayout)convertView.findViewById(R.id.LinearLayoutItem);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Both branches set every attribute, because a recycled view may carry the state of
        // another row.
        if (selectedPosition == position) {  
        	Log.i("coder", "getView:----------" + String.valueOf(position));
        	holder.groupItem.setSelected(true);
        	holder.groupItem.setPressed(true);
        	holder.ItemLayout.setBackgroundColor(Color.BLUE);        	
        	holder.btndel.setVisibility(View.VISIBLE);
        	holder.groupItem.setTextColor(Color.WHITE);
        } 
        else {  
        	holder.groupItem.setSelected(false);
        	holder.groupItem.setPressed(false); 
        	holder.ItemLayout.setBackgroundColor(Color.WHITE);  
        	holder.btndel.setVisibility(View.INVISIBLE);
        	holder.groupItem.setTextColor(Color.BLACK);
        }  
        
        String pInfo=list.get(position);
        
    	// The string is shown exactly as stored in the list.
    	holder.groupItem.setText(pInfo);
        
        return convertView;
    } 
    
    static class ViewHolder {  
    	LinearLayout ItemLayout;
    	TextView groupItem;
    	Button btndel;
    }   
}
