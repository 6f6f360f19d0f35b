package com.draredor.view.adapter;

/**
 * This interface is plugin point for adding adapter and it is called by receiving event or transmitted data.
 */
public interface JenniferAdapter {

    /**
     * This method is called when data or event is received.
     * 
     * @param models Array of model object implement JenniferModel
     */
    void on(JenniferModel[] models);
}
