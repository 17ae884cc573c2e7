/*
 * Each public method names a path, builds a request model from its arguments and hands both to
 * post, or to raw when the body is a file. Both end in send, which enqueues the request on one
 * shared OkHttpClient. On OkHttp's thread a Reader turns the reply into a single Runnable, which
 * onMain posts to the main looper. Parsing therefore stays off the main thread, and each call
 * reaches exactly one callback method. The only shared state is the cached client and the context
 * it was built for, guarded by the synchronized client method.
 */
package com.synerio.android.gbg.callbacks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.synerio.android.gbg.Helpers.HeadersInterceptor;
import com.synerio.android.gbg.Helpers.NetworkConnectivityInterceptor;
import com.synerio.android.gbg.Helpers.NetworkUtils;
import com.synerio.android.gbg.Models.ConversationTemplateModel;
import com.synerio.android.gbg.Models.PartnersVisitsModel;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;
import com.synerio.android.gbg.Models.PrizeModel;
import com.synerio.android.gbg.Models.TeacherShareModel;
import com.synerio.android.gbg.Models.TransactionsModel;
import com.synerio.android.gbg.Requests.Models.*;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.gbg.teachers.R;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Every call to the app's server (base URL: the server_url setting). Bodies are the Requests/Models classes
 * as Gson writes them, POSTed on OkHttp's threads; ids without a request model travel in the URL. Each
 * result reaches its callback on the main thread: onNoConnection() without a connection, onFailure() on any
 * other failure, the callback's error method with the server's Message when the server refuses (a
 * "status" other than "success"), else its success method.
 */
public final class ApiCalls {

    /**
     * Content type of every POST body; the charset matches the UTF-8 that RequestBody.create
     * writes for a String.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson gson = new Gson();
    /**
     * A callback whose failure methods do nothing, for calls where only a success is worth
     * reporting.
     */
    private static final BaseCallback IGNORED = new BaseCallback() {
        @Override
        public void onNoConnection() {
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Built lazily by client(), and rebuilt only when a different application context is passed.
     */
    private static OkHttpClient client;
    private static Context clientContext;

    /**
     * Success handler for the parsed reply, run on the main thread.
     */
    private interface Result<T> {
        void accept(T reply);
    }

    /**
     * Refusal handler: gets the reply's status, the HTTP code and the Message text, which is empty
     * when absent.
     */
    private interface Refusal {
        void accept(String status, int httpCode, String message);
    }

    /** Turns a reply into the callback call, on OkHttp's thread; the call itself runs on the main thread. */
    private interface Reader {
        Runnable read(int httpCode, ResponseBody body) throws IOException;
    }

    private ApiCalls() {
    }

    //region Account
    public static void loginTeacher(Context context, String email, String password, boolean isPartner, TeacherCallback callback) {
        // A successful login hands the teacher and the mail fields to onTeacherSaved. On a refusal
        // the status word picks the callback: for example, upgrade gives onTeacherToggled(message,
        // false), and any unlisted status gives onTeacherError.
        post(context, "api/login", new LogInRequestModel(email, password, isPartner), LogInResponseModel.class, callback,
                r -> callback.onTeacherSaved(r.Message, r.MailTo, r.MailSubject, r.MailBody, r.teacher, r.LastAppGUID),
                (status, code, message) -> {
                    // "upgrade": the app is too old (store); "webapp": the account belongs to the web app.
                    switch (status) {
                        case "upgrade": callback.onTeacherToggled(message, false); break;
                        case "webapp": callback.onTeacherToggled(message, true); break;
                        case "updated": callback.onTeacherUpdated(message); break;
                        case "removed": callback.onTeacherRemoved(message); break;
                        default: callback.onTeacherError(message);
                    }
                });
    }

    public static void acceptTermsOfUse(Context context, String email, String password, boolean isPartner, AuthCallback callback) {
        // Reuses the password-reset reply model; only its Message is read.
        post(context, "api/terms", new LogInRequestModel(email, password, isPartner), ResetPasswordResponseModel.class, callback,
                r -> callback.onAuthSuccess(r.Message), (status, code, message) -> callback.onAuthError(message));
    }

    public static void requestPassword(Context context, String email, boolean isPartner, AuthCallback callback) {
        // The reset needs only the email and the partner flag; the server's Message comes back on
        // both success and refusal.
        post(context, "api/password", new ResetPasswordRequestModel(email, isPartner), ResetPasswordResponseModel.class, callback,
                r -> callback.onAuthSuccess(r.Message), (status, code, message) -> callback.onAuthError(message));
    }
    //endregion

    //region App data
    public static void getAppData(Context context, String email, String password, String appGuid, AppDataLoadCallback callback) {
        // The saved data, games, templates and state all arrive together in one reply.
        post(context, "api/appdata", new GetAppDataRequestModel(email, password, appGuid), GetAppDataResponseModel.class, callback,
                r -> callback.onAppDataLoaded(r.JsonAppData.PaxisData, r.JsonAppData.PaxisGame, r.ConversationsTemplates, r.state),
                (status, code, message) -> callback.onLoadError(message));
    }

    public static void getAppDataGames(Context context, String email, String password, GamesCallback callback) {
        // Only the credentials are sent, using the same request model as the teacher lists.
        post(context, "api/appdata/games", new GetTeachersRequestModel(email, password), GetAppDataGamesResponseModel.class, callback,
                r -> callback.onGamesLoaded(r.games), (status, code, message) -> callback.onGamesError(message));
    }

    public static void saveAppData(Context context, String email, String password, String appGuid, PaxisDataModel paxisData, PaxisGamesModel paxisGames, AppDataSaveCallback callback) {
        // Sends both whole models, with the app GUID, in one body.
        post(context, "api/appdata/save", new SaveAppDataRequestModel(email, password, appGuid, paxisData, paxisGames), SaveAppDataResponseModel.class, callback,
                r -> callback.onSaveSuccess(r.Message), (status, code, message) -> callback.onSaveError(message));
    }

    public static void saveTransactions(Context context, String email, String password, List<TransactionsModel.TransactionModel> transactions, PermissionCallback callback) {
        // Success and error reach the permission callback methods with the server's Message.
        post(context, "api/transactions", new SaveTransactionsRequestModel(email, password, transactions), SaveTransactionsResponseModel.class, callback,
                r -> callback.onPermissionSuccess(r.Message), (status, code, message) -> callback.onPermissionError(message));
    }
    //endregion

    //region Songs
    public static void getSongs(Context context, String email, String password, SongsCallback callback) {
        // There is no refusal handler, so a refused status ends in onFailure; a successful reply
        // is passed whole to onSongsLoaded.
        post(context, "api/songs", new GetTeachersRequestModel(email, password), GetSongsResponseModel.class, callback,
                callback::onSongsLoaded, null);
    }

    public static void getSong(Context context, String email, String password, int songId, SongCallback callback) {
        // The song id goes in the path; for example, id 7 posts to api/songs/7.
        post(context, "api/songs/" + songId, new GetTeachersRequestModel(email, password), GetSongResponseModel.class, callback,
                callback::onSongLoaded, null);
    }

    public static void setSongPlayed(Context context, String email, String password, int songId, SongPlayedCallback callback) {
        post(context, "api/songs/" + songId + "/played", new GetTeachersRequestModel(email, password), SetSongPlayedResponseModel.class, callback,
                callback::onSongPlayed, null);
    }

    public static void downloadFileByUrl(Context context, String url, ConversationReadCallback callback) {
        // A plain GET to a full URL, not under server_url. The bytes reach onConversationRead
        // without any status check, but through the same client and interceptors.
        raw(context, new Request.Builder().url(url).build(), callback, callback::onConversationRead);
    }
    //endregion

    //region Prizes
    public static void getPrizesAndTags(Context context, String email, String password, PrizesCallback callback) {
        // Prizes and tags come back as two lists in one reply.
        post(context, "api/prizes", new GetPrizesAndTagsRequestModel(email, password), GetPrizesAndTagsResponseModel.class, callback,
                r -> callback.onPrizesLoaded(r.prizes, r.tags), (status, code, message) -> callback.onPrizesError(message));
    }

    public static void submitPrize(Context context, String email, String password, PrizeModel prize, ConnectCallback callback) {
        post(context, "api/prizes/submit", new SubmitPrizeRequestModel(email, password, prize), SubmitPrizeResponseModel.class, callback,
                r -> callback.onConnectSuccess(r.Message), (status, code, message) -> callback.onConnectError(message));
    }
    //endregion

    //region Classes and students
    /** The new code comes through onCodeGenerated, which the caller stores as the student's code. */
    public static void generateStudentCode(Context context, String email, String password, MessageErrorCallback callback) {
        // A refusal has no handler here, so it reaches the caller as onFailure.
        post(context, "api/students/code", new GetCodeRequestModel(email, password), GetCodeResponseModel.class, callback,
                r -> callback.onCodeGenerated(r.Code), null);
    }

    public static void getCodes(Context context, String email, String password, String className, List<String> studentCodes, ResponseCallback callback) {
        // Raw, so the body is not checked for a status: any 2xx reply, even a refusal, goes to
        // onResponse.
        raw(context, postRequest(context, "api/students/codes", new GetCodesRequestModel(email, password, className, studentCodes)),
                callback, callback::onResponse);
    }

    public static void getTeachersSameSchool(Context context, String email, String password, int schoolId, String classGuid, TeacherShareCallback callback) {
        // The reply is a JSON array, hence the TypeToken. An array has no status field, so a 2xx
        // reply is always parsed. Uri.encode escapes the class GUID so it stays one path segment.
        post(context, "api/schools/" + schoolId + "/teachers/" + Uri.encode(classGuid), new GetTeachersRequestModel(email, password),
                new TypeToken<List<TeacherShareModel>>() {}, callback,
                callback::onTeacherSharesLoaded, null);
    }

    /** ShareClassRequestModel holds only the teachers, so the credentials go in the URL. */
    public static void shareClass(Context context, String email, String password, String classGuid, List<String> teacherEmails, ShareClassCallback callback) {
        // Email and password are percent-encoded, so characters such as & or + stay inside their
        // query values.
        post(context, "api/classes/" + Uri.encode(classGuid) + "/share?email=" + Uri.encode(email) + "&password=" + Uri.encode(password),
                new ShareClassRequestModel(teacherEmails), ShareClassResponseModel.class, callback, callback::onClassShared, null);
    }
    //endregion

    //region Conversations
    public static void fetchUnreadCount(Context context, String email, String password, EventBus.IntListener listener) {
        // IGNORED swallows every failure and refusal, so the listener hears only a successful
        // count.
        post(context, "api/conversations/unread", new GetConversationRequestModel(email, password), GetConversationsUnreadCountResponseModel.class, IGNORED,
                r -> listener.accept(r.getUnread_count()), null);
    }

    public static void getConversations(Context context, String email, String password, ConversationsCallback callback) {
        // As with the other conversation reads, no refusal handler is given, so a refusal ends in
        // onFailure.
        post(context, "api/conversations", new GetConversationRequestModel(email, password), GetConversationsResponseModel.class, callback,
                callback::onConversations, null);
    }

    public static void getConversation(Context context, String email, String password, int conversationId, TeacherMessagesCallback callback) {
        // The id in the path selects the conversation whose messages come back.
        post(context, "api/conversations/" + conversationId, new GetConversationRequestModel(email, password), GetConversationResponseModel.class, callback,
                callback::onTeacherMessages, null);
    }

    public static void getConversationInfo(Context context, String email, String password, int conversationId, ConversationInfoCallback callback) {
        // Same credentials body as the other conversation calls; the info path selects that
        // conversation's info.
        post(context, "api/conversations/" + conversationId + "/info", new GetConversationRequestModel(email, password), GetConversationInfoResponseModel.class, callback,
                callback::onConversationInfo, null);
    }

    public static void deleteConversation(Context context, String email, String password, int conversationId, DeleteCallback callback) {
        // Deletion is a POST to a delete path; the server's Message goes to onDeleted.
        post(context, "api/conversations/" + conversationId + "/delete", new DeleteConversationRequestModel(email, password), DeleteConversationResponseModel.class, callback,
                r -> callback.onDeleted(r.Message), null);
    }

    /** onPasswordChanged is the success path. */
    public static void readConversation(Context context, String email, String password, int conversationId, PasswordCallback callback) {
        post(context, "api/conversations/read", new SetConversationReadRequestModel(email, password, conversationId), SetConversationReadResponseModel.class, callback,
                r -> callback.onPasswordChanged(r.Message), null);
    }

    public static void newConversation(Context context, String email, String password, String subject, String className, List<String> classGuids, List<String> studentCodes,
                                       List<NewConversationRequestModel.GuardianMailCode> guardians, String messageText, List<String> urls, VersionCallback callback) {
        // Only newConversation's refusal passes the HTTP code on, so onVersionError can tell codes
        // apart.
        post(context, "api/conversations/new", new NewConversationRequestModel(email, password, subject, className, classGuids, studentCodes, guardians, messageText, urls),
                NewConversationResponseModel.class, callback, r -> callback.onVersionChecked(), (status, code, message) -> callback.onVersionError(code, message));
    }

    public static void sendMessage(Context context, String email, String password, int conversationId, int replyToMessageId, String text, List<String> urls, SendMessageCallback callback) {
        // SendMessageRequestModel takes the text before the reply-to id, unlike this method's
        // parameter order.
        post(context, "api/conversations/messages", new SendMessageRequestModel(email, password, conversationId, text, replyToMessageId, urls), SendMessageResponseModel.class, callback,
                callback::onMessageSent, null);
    }

    public static void addConversationTemplate(Context context, String email, String password, ConversationTemplateModel.CategoryEnum category, String template, TemplatesCallback callback) {
        // Each template call gets back the full template list along with the Message.
        post(context, "api/templates", new ConversationsTemplatesRequestModel(email, password, category, template), ConversationsTemplatesResponseModel.class, callback,
                r -> callback.onTemplatesLoaded(r.Message, r.ConversationsTemplates), null);
    }

    public static void updateConversationTemplate(Context context, String email, String password, int templateId, ConversationTemplateModel.CategoryEnum category, String template, TemplatesCallback callback) {
        // Same as adding a template, with the template id in the path.
        post(context, "api/templates/" + templateId, new ConversationsTemplatesRequestModel(email, password, category, template), ConversationsTemplatesResponseModel.class, callback,
                r -> callback.onTemplatesLoaded(r.Message, r.ConversationsTemplates), null);
    }

    public static void deleteConversationTemplate(Context context, String email, String password, int templateId, TemplatesCallback callback) {
        // Deletion needs only the credentials, so the conversation request model serves as the
        // body.
        post(context, "api/templates/" + templateId + "/delete", new GetConversationRequestModel(email, password), ConversationsTemplatesResponseModel.class, callback,
                r -> callback.onTemplatesLoaded(r.Message, r.ConversationsTemplates), null);
    }

    public static void getNotifications(Context context, String email, String password, PushCallback callback) {
        // The pushes come as the reply's pushnotifications list.
        post(context, "api/notifications", new GetTeachersRequestModel(email, password), GetNotificationsResponseModel.class, callback,
                r -> callback.onPushesLoaded(r.pushnotifications), (status, code, message) -> callback.onPushError(message));
    }
    //endregion

    //region Survey
    /** The PDF comes through onResponseBody. */
    public static void getSurveyReport(Context context, String email, String password, long fromSec, long toSec, boolean condensed, ErrorResponseCallback callback) {
        // The range travels in the query as seconds, and condensed as 1 or 0; for example,
        // condensed true appends &condensed=1.
        raw(context, postRequest(context, "api/survey/report?from=" + fromSec + "&to=" + toSec + "&condensed=" + (condensed ? 1 : 0),
                new GetTeachersRequestModel(email, password)), callback, callback::onResponseBody);
    }

    public static void saveSurveyNote(Context context, String email, String password, String surveyId, String notes, SyncCallback callback) {
        // The note is stored against the given survey id.
        post(context, "api/survey/note", new SaveSurveyNoteRequestModel(email, password, surveyId, notes), SaveSurveyNoteResponseModel.class, callback,
                r -> callback.onSyncSuccess(r.Message), (status, code, message) -> callback.onSyncError(message));
    }
    //endregion

    //region Partner
    public static void getTeachers(Context context, String partnerEmail, String partnerPassword, TeacherGrantsCallback callback) {
        // Granted and not-granted teachers come back as two lists in one reply.
        post(context, "api/partner/teachers", new GetTeachersRequestModel(partnerEmail, partnerPassword), GetTeachersResponseModel.class, callback,
                r -> callback.onGrantsLoaded(r.granted, r.notgranted), (status, code, message) -> callback.onGrantsError(message));
    }

    public static void setPermissionGranted(Context context, String partnerEmail, String partnerPassword, List<String> teacherEmails, ShareCallback callback) {
        // The listed teachers go in the body; the server's Message reaches onShareSuccess or
        // onShareError.
        post(context, "api/partner/grants", new SetPermissionGrantedRequestModel(partnerEmail, partnerPassword, teacherEmails), SetPermissionGrantedResponseModel.class, callback,
                r -> callback.onShareSuccess(r.Message), (status, code, message) -> callback.onShareError(message));
    }

    public static void getTeachersForVisits(Context context, String partnerEmail, String partnerPassword, TeacherVisitsCallback callback) {
        post(context, "api/partner/visits/teachers", new GetTeachersRequestModel(partnerEmail, partnerPassword), GetTeachersForVisitsResponseModel.class, callback,
                r -> callback.onVisitsLoaded(r.teachers, r.purposes), (status, code, message) -> callback.onVisitsError(message));
    }

    public static void addPartnersVisit(Context context, String email, String password, String classGuid, long date, int duration, String purpose, String notes, MessageSentCallback callback) {
        // The visit fields are wrapped in one PartnersVisitsModel inside the request.
        post(context, "api/partner/visits", new PartnersVisitRequestModel(email, password, new PartnersVisitsModel(classGuid, date, duration, purpose, notes)),
                PartnersVisitResponseModel.class, callback, r -> callback.onMessageResult(r.Message), null);
    }

    public static void updatePartnersVisit(Context context, String email, String password, int visitId, String classGuid, long date, int duration, String purpose, String notes, MessageSentCallback callback) {
        // Same body as addPartnersVisit; the visit id in the path selects the visit to change.
        post(context, "api/partner/visits/" + visitId, new PartnersVisitRequestModel(email, password, new PartnersVisitsModel(classGuid, date, duration, purpose, notes)),
                PartnersVisitResponseModel.class, callback, r -> callback.onMessageResult(r.Message), null);
    }

    public static void deletePartnersVisit(Context context, String email, String password, int visitId, MessageSentCallback callback) {
        // Deleting a visit needs only the credentials, plus the id in the path.
        post(context, "api/partner/visits/" + visitId + "/delete", new GetTeachersRequestModel(email, password), PartnersVisitResponseModel.class, callback,
                r -> callback.onMessageResult(r.Message), null);
    }

    /** The PDF comes through onResponseBody. */
    public static void getPartnersVisitsReport(Context context, String email, String password, long fromSec, long toSec, ErrorResponseCallback callback) {
        // Same range encoding as getSurveyReport, without the condensed flag.
        raw(context, postRequest(context, "api/partner/visits-report?from=" + fromSec + "&to=" + toSec, new GetTeachersRequestModel(email, password)),
                callback, callback::onResponseBody);
    }
    //endregion

    //region Transport
    private static synchronized OkHttpClient client(Context context) {
        // Keying on the application context makes every caller's context map to the same client.
        Context app = context.getApplicationContext();
        // One client per application: the interceptors keep the context they check the network with.
        if (client == null || clientContext != app) {
            // Remembered so that later calls from the same application reuse this client.
            clientContext = app;
            client = new OkHttpClient.Builder()
                    .addInterceptor(new NetworkConnectivityInterceptor(app))
                    .addInterceptor(new HeadersInterceptor(app.getResources().getDisplayMetrics()))
                    .build();
        }
        // The method is synchronized, so concurrent first calls build only one client.
        return client;
    }

    private static Request postRequest(Context context, String path, Object body) {
        // The path is appended as is, so it has no leading slash and server_url must end in one.
        // Gson writes the body object, and a null body as null.
        return new Request.Builder().url(context.getString(R.string.server_url) + path)
                .post(RequestBody.create(JSON, gson.toJson(body))).build();
    }

    /**
     * Overload for plain classes; generic replies use the TypeToken version below.
     */
    private static <T> void post(Context context, String path, Object body, Class<T> type, BaseCallback callback, Result<T> onReply, Refusal onRefused) {
        // Wraps the class in a TypeToken so plain and generic reply types share one path.
        post(context, path, body, TypeToken.get(type), callback, onReply, onRefused);
    }

    /** POSTs the body as JSON and parses the reply as type; a refusal without a handler counts as a failure. */
    private static <T> void post(Context context, String path, Object body, TypeToken<T> type, BaseCallback callback, Result<T> onReply, Refusal onRefused) {
        // The Reader below runs on OkHttp's thread and returns the one Runnable to run on the main
        // thread.
        send(context, postRequest(context, path, body), callback, (code, raw) -> {
            // A body that is not JSON throws here, and send turns that into onFailure.
            JsonElement json = JsonParser.parseString(raw.string());
            JsonElement status = json.isJsonObject() ? json.getAsJsonObject().get("status") : null;
            // The status is checked before the HTTP code, so a refusal reaches onRefused even with
            // an error code. For example, HTTP 400 with status error and Message Wrong password
            // calls onRefused("error", 400, "Wrong password").
            if (status != null && !"success".equals(status.getAsString())) {
                JsonElement message = json.getAsJsonObject().get("Message");
                String text = message == null ? "" : message.getAsString();
                return onRefused == null ? callback::onFailure : () -> onRefused.accept(status.getAsString(), code, text);
            }
            // Integer division keeps only the hundreds, so 200 and 204 pass while 404 and 500
            // become onFailure. A reply without a status is judged by this check alone.
            if (code / 100 != 2) return callback::onFailure;
            // The reply is built here, off the main thread; the Runnable only hands it over.
            T reply = gson.fromJson(json, type.getType());
            return () -> onReply.accept(reply);
        });
    }

    /** Hands over the raw body (PDF, song file), read into memory here so the callback may read it on the main thread. */
    private static void raw(Context context, Request request, BaseCallback callback, Result<ResponseBody> onBody) {
        send(context, request, callback, (code, body) -> {
            // raw checks only the HTTP code, never a status field.
            if (code / 100 != 2) return callback::onFailure;
            // bytes() reads the whole body now, because send closes the original when the reader
            // returns and the callback runs later; the copy keeps its content type.
            ResponseBody copy = ResponseBody.create(body.contentType(), body.bytes());
            return () -> onBody.accept(copy);
        });
    }

    private static void send(Context context, Request request, BaseCallback callback, Reader reader) {
        // enqueue runs the call on OkHttp's dispatcher threads; exactly one of the two methods
        // below is called per request.
        client(context).newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // NoConnectivityException, thrown before sending while offline, becomes
                // onNoConnection; every other I/O error becomes onFailure.
                onMain(e instanceof NetworkUtils.NoConnectivityException ? callback::onNoConnection : callback::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Runnable outcome;
                // Try-with-resources closes the body once the reader returns, so a Reader must not
                // keep the body for later.
                try (ResponseBody body = response.body()) {
                    outcome = reader.read(response.code(), body);
                } catch (IOException | RuntimeException e) {
                    outcome = callback::onFailure;
                }
                // Posted after the body is closed, so the callback never touches the network
                // stream.
                onMain(outcome);
            }
        });
    }

    private static void onMain(Runnable outcome) {
        // A Handler on the main looper queues the outcome, so callbacks run on the UI thread
        // whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(outcome);
    }
    //endregion
}
