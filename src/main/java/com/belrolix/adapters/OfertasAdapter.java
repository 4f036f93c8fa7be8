/*
 * Lists offers from ContentValues as two-column rows_list_2 rows: the zone and the time elapsed
 * since the offer's date, worked out by CommonHelper.getTimeDiferent. Rows handed back by the list
 * are reused, and both columns are rewritten on every bind.
 */
package com.belrolix.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrolix.helpers.CommonHelper;
import com.belrolix.novotaxi.R;

import java.util.ArrayList;

public class OfertasAdapter extends BaseAdapter {
	private int layout;
	private Context context;
	private ArrayList<ContentValues> itemsArray = null;
	private String [] tags = null;
	private int [] resource_id = null;
	private CommonHelper helper = null;
	private static final String TAG = "OfertasAdapter";
	
	public OfertasAdapter(Context context, ArrayList<ContentValues> itemsArray) {
		this.context = context;
		this.itemsArray = itemsArray;
		helper = new CommonHelper(context);
	}
	
	@Override
	public int getCount() {
		// Reads the list passed to the constructor directly, so changes to that list show once
		// notifyDataSetChanged is called on the adapter.
		return this.itemsArray.size();
	}
	
	public View getView(int position, View v, ViewGroup parent) {
		if (v==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.rows_list_2, null);
		}
		ContentValues item = this.itemsArray.get(position);
		
		TextView txtCol1 = (TextView)v.findViewById(R.id.col_1);
		TextView txtCol2 = (TextView)v.findViewById(R.id.col_2);
		
		// The zone is set outside the try, so it shows even when the time cannot be worked out.
		txtCol1.setText(item.getAsString("zona"));
		
		try{
			// Only hours and minutes are shown; any months or days from the helper are dropped. If
			// it throws, the column is cleared so a recycled row shows no other offer's time.
			ContentValues time = helper.getTimeDiferent(item.getAsString("fecha"), null);
			txtCol2.setText(time.getAsString("horas") + ":" + time.getAsString("minutos"));
		}catch(Exception e){
			e.printStackTrace();
			txtCol2.setText("");
		}
		
		
		return v;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
