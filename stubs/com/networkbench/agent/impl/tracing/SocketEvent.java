/* Stand-in for the TingYun APM agent (com.networkbench, not served; it rewrote bytecode at build time): a socket event as the agent's native collector reports it. */
package com.networkbench.agent.impl.tracing;

public class SocketEvent {
    private String host;
    private String connectAddr;
    private String[] addressArray;
    private int socketType;
    private int errorNumber;
    private int fd;
    private long startTime;
    private long endTime;
    private int timeElapsed;

    public String getHost() {
        return host;
    }

    public String[] getAddressArray() {
        return addressArray;
    }

    public void setConnectAddr(String connectAddr) {
        this.connectAddr = connectAddr;
    }

    public int getSocketType() {
        return socketType;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public void setErrorNumber(int errorNumber) {
        this.errorNumber = errorNumber;
    }

    public int getFd() {
        return fd;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setTimeElapsed(int timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    @Override
    public String toString() {
        return "SocketEvent{host=" + host + ", connectAddr=" + connectAddr + ", type=" + socketType
                + ", error=" + errorNumber + ", fd=" + fd + ", start=" + startTime + ", end=" + endTime
                + ", elapsed=" + timeElapsed + "}";
    }
}
