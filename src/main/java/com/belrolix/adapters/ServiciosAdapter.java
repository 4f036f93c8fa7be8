/*
 * Lists rides from ContentValues as rows_list_3 rows with ride id, client and a status label,
 * reusing rows handed back by the list. The status comes from the ride's integer state, used as an
 * index into CarrerasModel.CARRERA_LABEL_STATUS.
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
import com.belrolix.models.CarrerasModel;
import com.belrolix.novotaxi.R;

import java.util.ArrayList;

public class ServiciosAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<ContentValues> itemsArray = null;
	private CommonHelper helper = null;
	private static final String TAG = "ServiciosAdapter";
	
	public ServiciosAdapter(Context context, ArrayList<ContentValues> itemsArray) {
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
			v = inflater.inflate(R.layout.rows_list_3, null);
		}
		ContentValues item = this.itemsArray.get(position);
		
		TextView txtCol1 = (TextView)v.findViewById(R.id.col_1);
		TextView txtCol2 = (TextView)v.findViewById(R.id.col_2);
		TextView txtCol3 = (TextView)v.findViewById(R.id.col_3);
		
		txtCol1.setText(item.getAsString("id_carrera"));
		txtCol2.setText(item.getAsString("cliente"));
				
		// Starts empty so that when the state is missing or falls outside the label array, the
		// exception is caught and a recycled row shows a blank status instead of the previous
		// ride's.
		String status = "";
		try{
			int estado = item.getAsInteger("estado_carrera");
			// Example: an estado_carrera of 2 selects the third label in the array.
			status = CarrerasModel.CARRERA_LABEL_STATUS[estado];
		}catch(Exception e){
			e.printStackTrace();
		}

		txtCol3.setText(status);
		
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
