/*
 * Lists past rides from a list of ContentValues, one rows_list_4 row each with four columns:
 * authorization, client, time and the ride cost prefixed by a dollar sign. Rows handed back by the
 * list are reused, and every column is rewritten on each bind, so no value carries over from an
 * earlier row.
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

public class HistorialAdapter extends BaseAdapter {
	private int layout;
	private Context context;
	private ArrayList<ContentValues> itemsArray = null;
	private String [] tags = null;
	private int [] resource_id = null;
	private CommonHelper helper = null;
	private static final String TAG = "HistorialAdapter";
	
	public HistorialAdapter(Context context, ArrayList<ContentValues> itemsArray) {
		this.context = context;
		this.itemsArray = itemsArray;
		helper = new CommonHelper(context);
	}
	
	@Override
	public int getCount() {
		return this.itemsArray.size();
	}
	
	public View getView(int position, View v, ViewGroup parent) {
		if (v==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With no parent given, the layout's own root layout parameters are not applied when
			// inflating.
			v = inflater.inflate(R.layout.rows_list_4, null);
		}
		ContentValues item = this.itemsArray.get(position);
		
		TextView txtCol1 = (TextView)v.findViewById(R.id.col_1);
		TextView txtCol2 = (TextView)v.findViewById(R.id.col_2);
		TextView txtCol3 = (TextView)v.findViewById(R.id.col_3);
		TextView txtCol4 = (TextView)v.findViewById(R.id.col_4);
		
		txtCol1.setText(item.getAsString("autorizacion"));
		txtCol2.setText(item.getAsString("cliente"));
		txtCol3.setText(item.getAsString("hora"));
		// A missing cost shows as "$ null", since string concatenation turns a null value into
		// that text.
		txtCol4.setText("$ " + item.getAsString("costo_carrera"));
		
		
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
