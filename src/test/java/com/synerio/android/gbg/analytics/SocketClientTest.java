/*
 * Checks that the socket client reports how many displays are connected: counts published as
 * SOCKET_COUNT_CLIENTS events are collected, and the test expects zero after the teacher connects
 * and one after a display joins.
 */
package com.synerio.android.gbg.analytics;


import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.TestServer;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

public class SocketClientTest extends AppTest {

    @Test
    public void aDisplayJoiningTheTeachersSocketIsCounted() throws Exception {
        TestServer.start();
        // A copy-on-write list, so counts added by the bus can be read by the await conditions
        // without extra locking.
        List<Integer> counts = new CopyOnWriteArrayList<>();
        Disposable subscription = EventBus.getInstance().subscribeIntEvent("SOCKET_COUNT_CLIENTS", counts::add);

        // PaxisApplication set SocketClient up with the server_url setting.
        SocketClient.getInstance().connect("ann@school.test", "secret");
        await(() -> counts.contains(0));

        display();
        await(() -> counts.contains(1));

        SocketClient.getInstance().disconnect();
        subscription.dispose();
    }
}
