package com.aries.view.extension.data;

import com.draredor.view.adapter.model.JenniferTransaction;

/** A transaction handed to the X-View adapters. */
public class Transaction extends JenniferTransaction implements Model {
}
