/*
 * Keeps an ordered list of recorded changes, each naming the kind of object that changed, the
 * operation, its GUID and an optional payload. Callers add entries with addTransaction, read them
 * with getTransactions, and remove the ones they have handled, either one at a time or as a list.
 */
package com.synerio.android.gbg.Models;

import java.util.ArrayList;
import java.util.List;

public class TransactionsModel {
    private List<TransactionModel> mTransactions = new ArrayList<>();

    public void addTransaction(TransactionObject object, TransactionOperation operation, String guid, Object data) {
        mTransactions.add(new TransactionModel(object, operation, guid, data));
    }

    /**
     * Returns the live list, not a copy, so what callers see changes as entries are added or
     * removed.
     */
    public List<TransactionModel> getTransactions() {
        return mTransactions;
    }
    public int getTransactionsCount() {
        return mTransactions.size();
    }

    public void removeTransaction(TransactionModel tranToRemove) {
        // TransactionModel does not override equals, so only the exact instance passed in is
        // removed, and only its first occurrence.
        mTransactions.remove(tranToRemove);
    }
    public void removeTransactions(List<TransactionModel> tranToRemove) {
        // Removes every entry that appears in the given list, matched by identity.
        mTransactions.removeAll(tranToRemove);
    }

    public class TransactionModel {
        private TransactionObject object;
        private TransactionOperation operation;
        private String GUID;
        private Object data;

        public TransactionModel(TransactionObject object, TransactionOperation operation, String GUID, Object data) {
            this.object = object;
            this.operation = operation;
            this.GUID = GUID;
            this.data = data;
        }

        public int getData() {
            // Only SongPlayed entries carry a number, so data must be a Number there; an Integer
            // 42 or a Long 42L both give 42. Every other object type gives -1.
            if(object == TransactionObject.SongPlayed)
                return ((Number) data).intValue();
            else
                return -1;
        }
        public TransactionObject getObject() {
            return object;
        }
    }
    public enum TransactionOperation {Add, Update, Delete}
    public enum TransactionObject {Class, Game, PrizesBlackList, PrizesFavoriteList, SongPlayed}
}
