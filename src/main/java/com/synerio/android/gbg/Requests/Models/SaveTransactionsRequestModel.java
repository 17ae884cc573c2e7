/*
 * Holds credentials and a list of TransactionsModel.TransactionModel entries. The list is kept by
 * reference, so changing it after construction changes this request too.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.TransactionsModel;

import java.util.List;

public class SaveTransactionsRequestModel {
    private String email;
    private String password;
    private List<TransactionsModel.TransactionModel> transactions;

    public SaveTransactionsRequestModel(String email, String password, List<TransactionsModel.TransactionModel> transactions) {
        this.email = email;
        this.password = password;
        this.transactions = transactions;
    }
}
