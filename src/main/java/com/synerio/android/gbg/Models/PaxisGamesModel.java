/*
 * Keeps the list of recorded games and lets callers add games, look them up by position or GUID,
 * sort them by play date, and remove them one at a time or per class. Removing a class's games
 * also deletes each one through TransactionStore.
 */
package com.synerio.android.gbg.Models;

import android.content.Context;

import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.analytics.TransactionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * The game list. Its mutators raise PaxisApplication.gamesModelChanged, not dataModelChanged.
 */
public class PaxisGamesModel {
    private List<GameModel> Games;

    public PaxisGamesModel() {
        Games = new ArrayList<>();
    }

    /**
     * Uses the given list itself, not a copy.
     */
    public PaxisGamesModel(List<GameModel> games) {
        Games = games;
    }

    public void addGame(GameModel game) {
        Games.add(game);
        PaxisApplication.gamesModelChanged = true;
    }

    public GameModel getGame(int position) {
        return -1 < position && position < Games.size() ? Games.get(position) : null;
    }

    public GameModel getGame(String guid) {
        for (GameModel game : Games) {
            if (game.getGUID().equals(guid)) {
                return game;
            }
        }
        return null;
    }

    public List<GameModel> getGames() {
        return Games;
    }

    /**
     * This sorts the shared list in place and returns that list: newest first when descending is
     * true, oldest first otherwise.
     */
    public List<GameModel> getGamesSortedByDate(final boolean descending) {
        Collections.sort(Games, (lhs, rhs) -> descending ?
                rhs.getDatePlayed().compareTo(lhs.getDatePlayed()) :
                lhs.getDatePlayed().compareTo(rhs.getDatePlayed()));
        return Games;
    }

    public void removeClassGames(Context context, String classGUID) {
        // An explicit iterator lets games be removed while walking the list without a
        // ConcurrentModificationException.
        ListIterator<GameModel> iterator = Games.listIterator();
        while (iterator.hasNext()) {
            GameModel game = iterator.next();
            if (game.getClassGUID().equals(classGUID)) {
                // Each matching game is passed to TransactionStore before it leaves the list.
                TransactionStore.getInstance().deleteGame(game);
                iterator.remove();
            }
        }
        PaxisApplication.gamesModelChanged = true;
    }

    /**
     * GameModel declares no equals, so this removes by identity; the flag is raised even when
     * nothing was removed.
     */
    public boolean removeGame(GameModel game) {
        boolean success = Games.remove(game);
        PaxisApplication.gamesModelChanged = true;
        return success;
    }

    public boolean removeGame(String guid) {
        for (GameModel game : Games) {
            if (game.getGUID().equals(guid)) {
                // Returning right after the removal keeps the for-each from continuing over the
                // changed list.
                return removeGame(game);
            }
        }
        return false;
    }
}
