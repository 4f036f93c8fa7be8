/*
 * Binds a list of CarreraResp rides into RecyclerView cards showing ride id, dispatch date,
 * address and client name, each card with print and voucher-photo buttons. Button taps go out
 * through HistoryAdapterInterface, which must be set with setAdapterInterface before a button is
 * tapped, because the click handlers call it directly. The list can be given in the constructor or
 * later through setData, and clear empties it while telling the RecyclerView which range went
 * away. A null list is treated as empty both in the count and in binding.
 */
package com.belrolix.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrolix.helpers.CommonHelper;
import com.belrolix.novotaxi.R;
import com.belrolix.restapi.models.carrera.CarreraResp;

import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private HistoryAdapterInterface adapterInterface;
    /**
     * Captured from the parent in onCreateViewHolder and read in onBindViewHolder for the
     * unknown-client label, so binding relies on a holder having been created first, which
     * RecyclerView does before any bind.
     */
    private Resources resources;
    private final String TAG = "HistoryAdapter";
    private List<CarreraResp> carreras;
    private Context context;
    private View view;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public HistoryAdapter(List<CarreraResp> carreras, Context context) {
        this.carreras = carreras;
        this.context = context;
    }

    /**
     * Only swaps the reference; no notify call is made here, so the caller must notify the adapter
     * for the list to redraw.
     */
    public void setData(List<CarreraResp> carreras) {
        this.carreras = carreras;
    }

    public void setAdapterInterface(HistoryAdapterInterface adapterInterface) {
        this.adapterInterface = adapterInterface;
    }

    /**
     * Implemented by the host; each method receives the ride whose card button was tapped.
     */
    public interface HistoryAdapterInterface {
        void onShowAddPhotoVoucher(CarreraResp carreraResp);

        void onShowPrinter(CarreraResp carreraResp);
    }

    public void clear() {
        if (carreras != null) {
            // The size is taken before clearing, since after clear() it would be zero and the
            // removal notice would cover no items. Example: with 5 rides it reports positions 0
            // through 4 as removed.
            int size = carreras.size();
            carreras.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    @NonNull
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        resources = parent.getContext().getResources();

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_carrera, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        if (carreras != null) {
            CarreraResp carrera = carreras.get(position);

            holder.tv_autorizacion.setText(String.format(Locale.getDefault(), "%d", carrera.getIdCarrera()));
            try {
                // The input must match the ISO pattern with milliseconds and a literal Z. If
                // parsing fails, the date is cleared, so a recycled card shows no other ride's.
                String fecha = CommonHelper.formatStringDate(carrera.getFechaDespacho(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss");
                holder.tv_fecha.setText(fecha);
            } catch (Exception e) {
                e.printStackTrace();
                holder.tv_fecha.setText("");
            }

            // The client's own address wins; the ride's start address is shown only when the
            // client address is null.
            if (carrera.getDireccionCliente() != null) {
                holder.tv_direccion.setText(carrera.getDireccionCliente());
            } else {
                holder.tv_direccion.setText(carrera.getDireccionInicio());
            }

            try {
                if (carrera.getCliente() != null) {
                    String cliente = String.format(Locale.getDefault(), "%s", carrera.getCliente().getNombres());
                    holder.tv_cliente.setText(cliente);
                } else {
                    holder.tv_cliente.setText(resources.getString(R.string.label_cliente_desconocido));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Listeners are set again on every bind, so a recycled card always acts on the ride it
            // now shows, which the lambdas capture.
            holder.ib_print.setOnClickListener(view -> adapterInterface.onShowPrinter(carrera));
            holder.ib_photo.setOnClickListener(view -> adapterInterface.onShowAddPhotoVoucher(carrera));
        }

    }


    @Override
    public int getItemCount() {
        return carreras != null ? carreras.size() : 0;
    }


    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_autorizacion;
        private TextView tv_fecha;
        private TextView tv_direccion;
        private TextView tv_cliente;
        private ImageButton ib_photo;
        private ImageButton ib_print;


        public HistoryViewHolder(@NonNull View view) {
            super(view);
            tv_autorizacion = (TextView) view.findViewById(R.id.tv_autorizacion);
            tv_fecha = (TextView) view.findViewById(R.id.tv_fecha);
            tv_direccion = (TextView) view.findViewById(R.id.tv_direccion);
            tv_cliente = (TextView) view.findViewById(R.id.tv_cliente);
            ib_photo = (ImageButton) view.findViewById(R.id.ib_photo);
            ib_print = (ImageButton) view.findViewById(R.id.ib_print);
        }
    }
}
