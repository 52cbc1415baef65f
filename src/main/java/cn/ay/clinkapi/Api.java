package cn.ay.clinkapi;

/**
 * 接口包装类。
 */

public class Api {

    static {
        // Runs once at class initialization, before any native call, and maps to a platform file
        // such as libclinkapi-lib.so. If loading fails, UnsatisfiedLinkError escapes and Api is
        // unusable. Native symbols follow this package and class name, so renaming either breaks
        // linking.
        System.loadLibrary("clinkapi-lib");
    }

    /**
     * 启动DUN
     *
     * @param szParam INIT_DATA结构体参数，详见INIT_DATA
     * @return DUN返回参数，成功为DUN_SUCCESS，失败时返回错误代码，详见错误代码定义
     */
    public native int start(String szParam);

    /**
     * 停止DUN
     *
     * @return DUN返回参数，成功为DUN_SUCCESS，失败时返回错误代码，详见错误代码定义
     */
    public native int stop();

    /**
     * 获取DUN当前本地UDP端口号
     *
     * @param szType 类型,当szType等于"dun"时请求DUN自身数据的本地端口号,当szType等于"app"时请求本地APP的端口号
     * @param nKey   通讯密钥,需要和结构体INIT_DATA中的nKey相同
     * @return >0:DUN当前本地UDP端口号<=0:调用失败
     */
    public native int dunGetCurrentUDPPort(String szType, int nKey);

    /**
     * 获取DUN当前本地TCP端口号
     *
     * @param szType 类型,当szType等于"dun"时请求DUN自身数据的本地端口号,当szType等于"app"时请求本地APP的端口号
     * @param nKey   通讯密钥,需要和结构体INIT_DATA中的nKey相同
     * @return >0:DUN当前本地TCP端口号<=0:调用失败
     */
    public native int dunGetCurrentTCPPort(String szType, int nKey);

    /**
     * 获取DUN状态
     *
     * @return 当前DUN通道的状态, 返回-1代表当前DUN通道尚未启动或者发生错误,返回1代表客户端DUN启动,正常工作
     */
    public native int dunGetRunState();

    /**
     * 设置更新APP数据流量端口号
     *
     * @param nTime:当dun从"通讯中"跳转到"不通讯"或者从"不通讯"跳转到"通讯中"时,重新申请端口的时间间隔,单位是秒
     */
    public native void dunSetAutoChangePort(int nTime);

    /**
     * 获取DUN在当前虚拟子网中分配的IP
     *
     * @return DUN无法连接上Server时返回0, 无法提供IP地址时返回0, dun自身IP地址
     */
    public native long dunGetClientIP();

}
