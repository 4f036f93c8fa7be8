/*
 * Callbacks the history screen exposes to its presenter: progress and result notices, list reset,
 * layout setup, adapter creation and adapter attachment.
 */
package com.belrolix.core.Historial.views;

import com.belrolix.adapters.HistoryAdapter;
import com.belrolix.restapi.models.carrera.CarreraResp;

import java.util.List;

public interface HistoryInterface {
    void onProgress(Boolean show, int progress, String message);
    void onSuccess(String message);
    void onFailure(String message);

    void clearList();
    void makeRecyclerLayout();
    HistoryAdapter makeAdapter(List<CarreraResp> list);
    void setAdapter(HistoryAdapter adapter);
}
