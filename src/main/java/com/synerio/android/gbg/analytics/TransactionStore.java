/*
 * Keeps a persisted queue of pending changes: class and game adds, updates and deletes, prize list
 * updates and played songs. The whole TransactionsModel is held in memory, loaded once from
 * preferences as JSON when init first runs, and written back as JSON after every change, so the
 * stored copy matches memory after each public call returns. Readers filter the queue by object
 * kind, and callers remove the entries they have handled.
 */
package com.synerio.android.gbg.analytics;

import android.content.Context;

import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.TransactionsModel;
import com.synerio.android.gbg.PreferenceStore;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TransactionStore {

    private static TransactionStore instance = null;
    private Context context;
    private TransactionsModel transactions;

    private TransactionStore(Context context) {
        this.context = context;
        Gson gson = new Gson();
        String backupString = PreferenceStore.getString(context, "PAXISTRANSACTIONS_JSON", "");
        // When nothing has been stored, Gson yields null and the check below starts an empty
        // model; stored text that is not valid JSON makes fromJson throw instead.
        transactions = gson.fromJson(backupString, TransactionsModel.class);
        if (transactions == null) {
            transactions = new TransactionsModel();
        }
    }

    public static TransactionStore init(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, since the store lives for
            // the whole process and uses it on every save.
            instance = new TransactionStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null until init has run.
     */
    public static TransactionStore getInstance() {
        return instance;
    }

    /**
     * Rewrites the full list each time, so its cost grows with the number of pending entries.
     */
    private void save() {
        Gson gson = new Gson();
        String backupString = gson.toJson(transactions);
        PreferenceStore.putString(context, "PAXISTRANSACTIONS_JSON", backupString);
    }

    public void addClass(ClassModel classModel) {
        transactions.addTransaction(TransactionsModel.TransactionObject.Class, TransactionsModel.TransactionOperation.Add, classModel.getGUID(), classModel);
        save();
    }

    public void addGame(GameModel gameModel) {
        transactions.addTransaction(TransactionsModel.TransactionObject.Game, TransactionsModel.TransactionOperation.Add, gameModel.getGUID(), gameModel);
        save();
    }

    public void clear() {
        // Replaces the model with an empty one and persists it, dropping every pending entry.
        transactions = new TransactionsModel();
        save();
    }

    public void deleteClass(ClassModel classModel) {
        // A delete carries only the GUID, with an empty payload in place of the model.
        transactions.addTransaction(TransactionsModel.TransactionObject.Class, TransactionsModel.TransactionOperation.Delete, classModel.getGUID(), "");
        save();
    }

    public void deleteGame(GameModel gameModel) {
        transactions.addTransaction(TransactionsModel.TransactionObject.Game, TransactionsModel.TransactionOperation.Delete, gameModel.getGUID(), "");
        save();
    }

    public List<TransactionsModel.TransactionModel> getTransactionsByObject(TransactionsModel.TransactionObject transactionObject) {
        List<TransactionsModel.TransactionModel> transactionList = new ArrayList<>();
        for (TransactionsModel.TransactionModel transaction : this.transactions.getTransactions()) {
            // Returns a new list, so adding to or removing from it does not change the store; use
            // removeTransactions for that.
            if (transaction.getObject() == transactionObject) {
                transactionList.add(transaction);
            }
        }
        return transactionList;
    }

    /**
     * Class, game, prize blacklist and favourite list entries; played songs are left out.
     */
    public List<TransactionsModel.TransactionModel> getTransactionsExceptSongPlayed() {
        List<TransactionsModel.TransactionModel> transactionList = new ArrayList<>();
        for (TransactionsModel.TransactionModel t : transactions.getTransactions()) {
            // Only these four kinds are kept, so SongPlayed and any other kind are dropped.
            if (   t.getObject() == TransactionsModel.TransactionObject.Class
                    || t.getObject() == TransactionsModel.TransactionObject.Game
                    || t.getObject() == TransactionsModel.TransactionObject.PrizesBlackList
                    || t.getObject() == TransactionsModel.TransactionObject.PrizesFavoriteList) {
                transactionList.add(t);
            }
        }
        return transactionList;
    }

    public boolean hasTransactions() {
        return transactions.getTransactionsCount() > 0;
    }

    public void removeTransaction(TransactionsModel.TransactionModel transaction) {
        // Removal goes through the model, so how entries are matched is decided there; the result
        // is saved at once.
        transactions.removeTransaction(transaction);
        save();
    }

    public void removeTransactions(List<TransactionsModel.TransactionModel> transactionList) {
        transactions.removeTransactions(transactionList);
        save();
    }

    public void addSongPlayed(int songNumber) {
        // Played songs carry no GUID, only the song number as payload.
        transactions.addTransaction(TransactionsModel.TransactionObject.SongPlayed, TransactionsModel.TransactionOperation.Add, "", songNumber);
        save();
    }

    public void updateClass(ClassModel classModel) {
        transactions.addTransaction(TransactionsModel.TransactionObject.Class, TransactionsModel.TransactionOperation.Update, classModel.getGUID(), classModel);
        save();
    }

    public void updateGame(GameModel gameModel) {
        transactions.addTransaction(TransactionsModel.TransactionObject.Game, TransactionsModel.TransactionOperation.Update, gameModel.getGUID(), gameModel);
        save();
    }

    public void updatePrizesBlackList(List<String> prizesBlackList) {
        // The whole list is stored as the payload of an Update entry with no GUID.
        transactions.addTransaction(TransactionsModel.TransactionObject.PrizesBlackList, TransactionsModel.TransactionOperation.Update, "", prizesBlackList);
        save();
    }

    public void updatePrizesFavoriteList(List<String> prizesFavoriteList) {
        transactions.addTransaction(TransactionsModel.TransactionObject.PrizesFavoriteList, TransactionsModel.TransactionOperation.Update, "", prizesFavoriteList);
        save();
    }

}
