/*
 * Shows chat messages stored as ContentValues, choosing one of three row layouts per message:
 * global, from the owner, or sent by the user. A fresh row is inflated on every call instead of
 * reusing the recycled view, so a row never carries another message's layout or text. Each row
 * shows the author label, the text and the time passed since the message date.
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

public class MensajesAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<ContentValues> itemsArray = null;
	private CommonHelper helper = null;
	private static final String TAG = "ChatAdapter";
	
	public MensajesAdapter(Context context, ArrayList<ContentValues> itemsArray) {
		this.context = context;
		this.itemsArray = itemsArray;
		helper = new CommonHelper(context);
	}

	@Override
	public int getCount() {
		return this.itemsArray.size();
	}
	
	public View getView(int position, View v, ViewGroup parent) {
		int resource = 0;
		ContentValues item = this.itemsArray.get(position);
		
		// The global flag is checked first, so a global message uses the global layout even when
		// its owner flag is also set.
		if(item.getAsInteger("global") > 0){ // Mensaje Global
			resource = R.layout.chat_row_global;
		}else{
			if(item.getAsInteger("owner") > 0){ // Mensaje del propietario
				resource = R.layout.chat_row_owner;
			}else{ // Mensaje Propio
				resource = R.layout.chat_row_sender;
			}
			
		}
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(resource, null);
		
		
		// Owner messages show the owner label from resources, all others the sender's user name,
		// both followed by a colon.
		String user = (item.getAsInteger("owner") > 0) ? context.getResources().getString(R.string.label_autor_owner) + ":" : item.getAsString("usuario") + ":";
		
		
		
		TextView txtCol1 = (TextView)v.findViewById(R.id.col_1);
		TextView txtCol2 = (TextView)v.findViewById(R.id.col_2);
		TextView txtCol3 = (TextView)v.findViewById(R.id.col_3);
		
		
		txtCol1.setText(user);
		txtCol2.setText(item.getAsString("mensaje"));
		
		try{
			ContentValues time = helper.getTimeDiferent(item.getAsString("fecha"), null);
			String stimepast = context.getResources().getString(R.string.label_remaing) + " ";
			// Months and days are added only when the helper returns them; hours and minutes
			// always follow. Example: no months, 2 days, 3 hours and 15 minutes give the label,
			// then "2 3:15".
			if(time.getAsString("meses") != null) stimepast += time.getAsString("meses") + " ";
			if(time.getAsString("dias") != null) stimepast += time.getAsString("dias") + " ";
			stimepast += time.getAsString("horas") + ":" + time.getAsString("minutos");
			
			txtCol3.setText(stimepast);
		}catch(Exception e){
			// On failure the time column keeps the layout's default text, since the row was just
			// inflated.
			e.printStackTrace();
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
