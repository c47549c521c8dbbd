/*
 * Loads a native library, then runs a background thread that keeps pulling socket events from
 * native code and files selected ones into a_2.a() under a key of event type and host.
 * startSocketMonitor must be the entry point, because it calls init before the loop starts. The
 * loop hands each event to addDNSData. That method stores DNS, SSL and connect events that have a
 * usable host. A connect reported with error number 115 is instead parked in a_2.b() by file
 * descriptor until a later write on that descriptor supplies its elapsed time. A connect whose
 * time span lies inside a SOCKET_CONNECT_JAVA entry for the same host is not stored.
 */
package com.networkbench.agent.impl.instrumentation;

import com.networkbench.agent.impl.d.c;
import com.networkbench.agent.impl.d.d;
import com.networkbench.agent.impl.h.a_2;
import com.networkbench.agent.impl.h.i;
import com.networkbench.agent.impl.h.j;
import com.networkbench.agent.impl.tracing.SocketEvent;

public class NativeDCJNILib {
    private static final c log = d.a();

    public static native void init();

    public static native SocketEvent getSocketEvent();

    static {
        // Runs once, when the class is initialised, so the native methods are linked before init
        // or getSocketEvent can be called; if the library cannot be loaded, class initialisation
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("nbsdc-jni1.1.0");
    }

    /**
     * Nothing guards repeated calls: each call runs init again and starts another endless reader
     * thread.
     */
    public static void startSocketMonitor() {
        NativeDCJNILib.init();

        Thread thread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    SocketEvent socketEvent = NativeDCJNILib
                            .getSocketEvent();
                    String[] addressArray = socketEvent
                            .getAddressArray();
                    // When the native side reported any addresses, the first one becomes the
                    // connect address; otherwise the event is passed on unchanged.
                    if (addressArray != null && addressArray.length > 0) {
                        socketEvent.setConnectAddr(socketEvent.getAddressArray()[0]);
                    }
                    NativeDCJNILib.addDNSData(socketEvent);
                }
            }
        };
        thread.start();
    }

    private static void addDNSData(SocketEvent so) {
        try {
            if (null != so) {
                String domain = so.getHost();
                if (null != domain && !domain.equals("null") && !domain.isEmpty()) {
                    // The socket type is used as an ordinal index into j.values(), so an
                    // out-of-range value throws here and is caught below, which drops the event.
                    String socketTypeName = j.values()[so
                            .getSocketType()].name();
                    if (socketTypeName.equals(j.SOCKET_DNS.name())) {
                        // Hosts containing "networkbench" are never recorded as DNS entries, and
                        // a_2.a(domain) must also hold.
                        if (!domain.contains("networkbench")
                                && a_2.a(domain)) {
                            i socketKey = new i(
                                    j.SOCKET_DNS, domain);
                            a_2.a().put(socketKey, so);
                            log.a("dns:" + so.toString());
                        }
                    } else if (socketTypeName.equals(j.SOCKET_SSL.name())) {
                        if (a_2.b(domain)) {
                            i socketKey = new i(
                                    j.SOCKET_SSL, domain);
                            a_2.a().put(socketKey, so);
                            log.a("ssl:" + so.toString());
                        }
                    } else if (socketTypeName.equals(j.SOCKET_CONNECT.name())) {
                        // A native connect is skipped when its span lies inside a recorded
                        // SOCKET_CONNECT_JAVA connect for the same host, so the same connection is
                        // not stored twice.
                        if (a_2.b(domain) && !isJavaConnectExist(so)) {
                            // Only a connect that did not report 115 is stored at once; the other
                            // case waits for a write on the same descriptor.
                            if (so.getErrorNumber() != 115) {
                                i socketKey = new i(j.SOCKET_CONNECT, domain);
                                a_2.a().put(socketKey, so);
                                log.a("libc connect:" + so.toString());
                            } else {
                                // 连接尚未完成，等到第一次写入时再计算连接耗时
                                a_2.b().put(so.getFd(), so);
                                log.a("errornumber 115 connect:" + so.toString());
                            }
                        }
                    }
                } else if (j.values()[so
                        .getSocketType()].name().equals(j.SOCKET_WRITE.name())) {
                    // Only events whose host is null, empty or the text "null" reach this branch,
                    // so only a hostless write can complete a parked connect.
                    int inetkey = so.getFd();

                    SocketEvent connectSo = a_2.b().get(inetkey);
                    if (null != connectSo) {
                        // The parked entry is removed before timing, so a second write on the same
                        // descriptor cannot time the connect again.
                        a_2.b().remove(inetkey);
                        // Elapsed time is the write start minus the connect start, truncated to
                        // int and clamped at zero: connect at 1000 and write at 1035 gives 35,
                        // while a write at 990 gives 0.
                        int wrietDif = (int) (so.getStartTime() - connectSo
                                .getStartTime());
                        connectSo.setTimeElapsed(wrietDif <= 0 ? 0 : wrietDif);
                        // A write on the descriptor shows the connect went through, so the parked
                        // error 115 is cleared before the event is stored.
                        connectSo.setErrorNumber(0);
                        if (!isJavaConnectExist(connectSo)) {
                            i socketKey = new i(
                                    j.SOCKET_CONNECT,
                                    connectSo.getHost());
                            a_2.a().put(socketKey, connectSo);
                            log.a("libc connect from socket_write:" + connectSo.toString());
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Every exception, such as a bad ordinal or a failed lookup, is caught and logged
            // here, so the reader thread keeps running and only this event is lost.
            log.d("add data from so error, msg = "
                    + e.getMessage());
        }
    }

    /**
     * Returns true only when the native connect's start and end both fall inside the Java
     * connect's span, bounds included: native 100–150 inside Java 90–160 gives true, native 80–150
     * gives false.
     */
    private static boolean isJavaConnectExist(SocketEvent so) {
        boolean rst = false;
        i socketKey = new i(
                j.SOCKET_CONNECT_JAVA, so.getHost());
        SocketEvent connectJavaSo = a_2.a()
                .get(socketKey);
        if (null != connectJavaSo) {
            double mStart = so.getStartTime();
            double mEnd = so.getEndTime();
            if ((mStart >= connectJavaSo.getStartTime())
                    && (mEnd <= connectJavaSo.getEndTime())) {
                rst = true;
            }
        }
        return rst;
    }

    @Deprecated
    void a() {
    }

}
