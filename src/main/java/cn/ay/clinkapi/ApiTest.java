/*
 * Declares only native methods for a test server, link setup, pings, data send and receive, an
 * error message, a log buffer and UDP sockets. The class loads no library itself, so one must be
 * loaded before any call.
 */
package cn.ay.clinkapi;

/**
 * 打洞层 接口 (仅测试案例使用) */
public class ApiTest {
	public native int startTestServer(int port);

	public native int link(String ip,int port);
	public native int SetSocketBufSzie(int s);

	public native int ping();
	public native int sendData();
	public native int sendData2(int len);

	public native int recvData();
	public native int recvData2(int len);

	public native int closeLink();

	public native String getLastErrMsg();

	public native int addLog(String msg);
	public native String getLog();
	public native boolean emptyLog();
	public native int clearLog();


	public native int createSocketUDP();
	public native int sendDataUDP(String ip,int port,int len);
	public native int recvDataUDP();
	public native int closeLinkUDP();
}
