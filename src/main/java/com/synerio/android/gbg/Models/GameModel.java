/*
 * Holds one recorded game session for a class: its identity, observer, when and how long it was
 * played, participant and winner counts, spleem counts in total and per entry, a note, and its
 * type and condition. The play time is kept as epoch milliseconds together with the zone offset in
 * minutes that applied when it was set, and getDatePlayed combines the two with the current zone's
 * offset. getPAXseconds and getPAXminutes derive a weighted play time from the seconds, winners
 * and participants. The two nested enums map each constant to a string resource and turn it into
 * display text through a Context.
 */
package com.synerio.android.gbg.Models;

import android.content.Context;

import com.synerio.android.gbg.PaxisApplication;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * One recorded game session; most setters raise PaxisApplication.dataModelChanged so the change is
 * noticed, but observer setters and setMinOffsetUTC do not.
 */
public class GameModel {
    /**
     * Random UUID string assigned at construction; PaxisGamesModel finds and removes games by
     * matching this value.
     */
    private String GUID;
    /**
     * Links the game to a class; PaxisGamesModel.removeClassGames drops every game whose value
     * equals the given class GUID.
     */
    private String ClassGUID;
    private String Observer;
    private String observer_id;
    /**
     * Epoch milliseconds as captured on the device; read it through getDatePlayed, which adjusts
     * it by MinOffsetUTC.
     */
    private long DatePlayed;
    /**
     * Zone offset in minutes at DatePlayed when it was last set, for example 60 in a UTC+1 zone
     * outside daylight saving.
     */
    private int MinOffsetUTC;
    private int SecondsPlayed;
    private int NumWinning;
    private int NumParticipant;
    private int SpleemCount;
    private int SpleemCountTarget;
    /**
     * Kept independently of SpleemCount; setting one does not update the other, and the same holds
     * for the target list and SpleemCountTarget.
     */
    private List<Integer> SpleemCountDetailed;
    private List<Integer> SpleemCountTargetDetailed;
    private String Note;
    private GameTypeEnum GameType;
    private GameConditionEnum GameCondition;
    /**
     * Starts null, and getTeacher falls back to a default while it stays null.
     */
    private TeacherModel teacher = null;

    /**
     * Builds an empty session with a fresh GUID, stamped with the current time; because
     * setDatePlayed is used, constructing a GameModel also raises dataModelChanged.
     */
    public GameModel() {
        GUID = UUID.randomUUID().toString();
        ClassGUID = "";
        Observer = "";
        observer_id="";
        setDatePlayed(Calendar.getInstance().getTime());
        // Must follow setDatePlayed: the offset is computed at DatePlayed, which is still 0 before
        // that call, so swapping them would record the offset at the epoch instead of now.
        setMinOffsetUTC();
        SecondsPlayed = 0;
        NumWinning = 0;
        NumParticipant = 0;
        SpleemCount = 0;
        SpleemCountTarget = 0;
        SpleemCountDetailed = new ArrayList<>();
        SpleemCountTargetDetailed = new ArrayList<>();
        Note = "";
        GameType = GameTypeEnum.Game;
        GameCondition = GameConditionEnum.Baseline;
    }

    /**
     * Takes every value from the caller; the two lists are stored by reference, so later changes
     * the caller makes to them show up in this game. datePlayed must not be null, since
     * setDatePlayed calls getTime on it.
     */
    public GameModel(String classGUID, String observer,String observer_id, Date datePlayed, int secondsPlayed, int numWinning, int numParticipant, int spleemCount, int spleemCountTarget, List<Integer> spleemCountDetailed, List<Integer> spleemCountTargetDetailed, String note, GameTypeEnum gameType, GameConditionEnum gameCondition) {
        GUID = UUID.randomUUID().toString();
        ClassGUID = classGUID;
        Observer = observer;
        this.observer_id=observer_id;
        setDatePlayed(datePlayed);
        // Same ordering reason as in the no-argument constructor: the default zone's offset is
        // taken at the DatePlayed set just above.
        setMinOffsetUTC();
        SecondsPlayed = secondsPlayed;
        NumWinning = numWinning;
        NumParticipant = numParticipant;
        SpleemCount = spleemCount;
        SpleemCountTarget = spleemCountTarget;
        SpleemCountDetailed = spleemCountDetailed;
        SpleemCountTargetDetailed = spleemCountTargetDetailed;
        Note = note;
        GameType = gameType;
        GameCondition = gameCondition;
    }

    private int getLocalMinuteOffset() {
        // The offset at the game's own date: getOffset returns milliseconds and includes the
        // daylight saving of that date, so 7200000 becomes 120 minutes.
        return  TimeZone.getDefault().getOffset(DatePlayed)/1000/60;
    }
    public String getClassGUID() {
        return ClassGUID;
    }

    /**
     * Shifts the stored instant by the difference between the recorded offset and the local zone's
     * offset at that date. For example, a game stored at UTC+2 (120) and read at UTC+0 moves 120 minutes later, so the
     * wall-clock time stays the same.
     */
    public Date getDatePlayed() {
        return new Date(DatePlayed+(MinOffsetUTC-getLocalMinuteOffset())*60L*1000);
    }

    public String getGUID() {
        return GUID;
    }

    public GameConditionEnum getGameCondition() {
        return GameCondition;
    }

    public GameTypeEnum getGameType() {
        return GameType;
    }

    public int getMinOffsetUTC() {
        return MinOffsetUTC;
    }

    public String getNote() {
        return Note;
    }

    public int getNumParticipant() {
        return NumParticipant;
    }

    public int getNumWinning() {
        return NumWinning;
    }

    public String getObserver() {
        return Observer;
    }
    public String getObserverID() {
        return observer_id;
    }
    /**
     * Divides the whole PAX seconds by 60 as a float and rounds half up: 450 seconds gives 7.5 and
     * so 8, 449 gives 7.
     */
    public int getPAXminutes() {
        return Math.round((float) getPAXseconds() / 60);
    }

    /**
     * Scales the playing time by the share of winners with integer arithmetic, so the result is
     * truncated: 600 seconds with 20 of 25 winning gives 600*20/25 = 480. A participant count of
     * zero or below gives 0.
     */
    public int getPAXseconds() {
        return NumParticipant > 0 ? SecondsPlayed * NumWinning / NumParticipant : 0;
    }

    public int getSecondsPlayed() {
        return SecondsPlayed;
    }

    public int getSpleemCount() {
        return SpleemCount;
    }

    /**
     * Returns the stored list itself; changes made through it do not raise dataModelChanged.
     */
    public List<Integer> getSpleemCountDetailed() {
        return SpleemCountDetailed;
    }

    public int getSpleemCountTarget() {
        return SpleemCountTarget;
    }

    public List<Integer> getSpleemCountTargetDetailed() {
        return SpleemCountTargetDetailed;
    }

    /**
     * While no teacher is set this creates a new empty TeacherModel on every call, so edits to the
     * returned object are not kept on this game.
     */
    public TeacherModel getTeacher() {
        return getTeacher(new TeacherModel());
    }

    public TeacherModel getTeacher(TeacherModel defaultTeacher) {
        return teacher != null ? teacher : defaultTeacher;
    }

    public void setClassGUID(String classGUID) {
        ClassGUID = classGUID;
        PaxisApplication.dataModelChanged = true;
    }

    /**
     * datePlayed must not be null. MinOffsetUTC is not recomputed here, so getDatePlayed keeps
     * applying the previous offset until setMinOffsetUTC is called.
     */
    public void setDatePlayed(Date datePlayed) {
        DatePlayed = datePlayed.getTime();
        PaxisApplication.dataModelChanged = true;
    }

    public void setGameCondition(GameConditionEnum gameCondition) {
        GameCondition = gameCondition;
        PaxisApplication.dataModelChanged = true;
    }

    public void setGameType(GameTypeEnum gameType) {
        GameType = gameType;
        PaxisApplication.dataModelChanged = true;
    }

    /**
     * Recomputes the offset from the device's default zone at the currently stored DatePlayed.
     */
    public void setMinOffsetUTC(){ MinOffsetUTC = getLocalMinuteOffset(); }

    /**
     * Stores the given minute offset as is, with no range check.
     */
    public void setMinOffsetUTC(int value){ this.MinOffsetUTC = value; }
  
    public void setNote(String note) {
        Note = note;
        PaxisApplication.dataModelChanged = true;
    }

    public void setNumParticipant(int numParticipant) {
        NumParticipant = numParticipant;
        PaxisApplication.dataModelChanged = true;
    }

    public void setNumWinning(int numWinning) {
        NumWinning = numWinning;
        PaxisApplication.dataModelChanged = true;
    }

    public void setObserver(String observer) {
        Observer = observer;
    }
    public void setObserverID(String observer_id) {
        this.observer_id=observer_id;
    }
    public void setSecondsPlayed(int secondsPlayed) {
        SecondsPlayed = secondsPlayed;
        PaxisApplication.dataModelChanged = true;
    }

    public void setSpleemCount(int spleemCount) {
        SpleemCount = spleemCount;
        PaxisApplication.dataModelChanged = true;
    }

    public void setSpleemCountDetailed(List<Integer> spleemCountDetailed) {
        SpleemCountDetailed = spleemCountDetailed;
        PaxisApplication.dataModelChanged = true;
    }

    public void setSpleemCountTarget(int spleemCountTarget) {
        SpleemCountTarget = spleemCountTarget;
        PaxisApplication.dataModelChanged = true;
    }

    public void setSpleemCountTargetDetailed(List<Integer> spleemCountTargetDetailed) {
        SpleemCountTargetDetailed = spleemCountTargetDetailed;
        PaxisApplication.dataModelChanged = true;
    }

    /**
     * Each constant holds the resource id of its display name, and declaration order is the order
     * getAllStrings returns.
     */
    public enum GameTypeEnum {
        Game(R.string.gameTypeEnum_Game),
        Timer(R.string.gameTypeEnum_Timer),
        StopWatch(R.string.gameTypeEnum_Stopwatch),
        StopWatchTimer(R.string.gameTypeEnum_StopwatchTimer);

        private final int mResId;

        GameTypeEnum(int resId) {
            mResId = resId;
        }
        /**
         * Returns the display names in declaration order, so index i matches values()[i].
         */
        public static String[] getAllStrings(Context context) {
            List<String> result = new ArrayList<>();
            for (GameTypeEnum gameType : values()) {
                result.add(context.getString(gameType.mResId));
            }
            return result.toArray(new String[result.size()]);
        }

        /**
         * Returns only the Game and Timer names, in that order, leaving out the two stopwatch
         * types.
         */
        public static String[] getGameAndTimer(Context context) {
            return new String[] {
                context.getString(Game.mResId),
                context.getString(Timer.mResId)
            };
        }

        public String getString(Context context) {
            return context.getString(mResId);
        }
    }

    /**
     * Same pattern as GameTypeEnum: each condition keeps the resource id of its label.
     */
    public enum GameConditionEnum {
        Baseline(R.string.gameConditionEnum_Baseline),
        Kernels(R.string.gameConditionEnum_Kernels),
        FullGame(R.string.gameConditionEnum_FullGame),
        Practice(R.string.gameConditionEnum_Practice);

        private final int mResId;

        GameConditionEnum(int resId) {
            mResId = resId;
        }
        /**
         * Display names in declaration order, with index i matching values()[i].
         */
        public static String[] getAllStrings(Context context) {
            List<String> result = new ArrayList<>();
            for (GameConditionEnum gameCondition : values()) {
                result.add(context.getString(gameCondition.mResId));
            }
            return result.toArray(new String[result.size()]);
        }

        public String getString(Context context) {
            return context.getString(mResId);
        }
    }
}
