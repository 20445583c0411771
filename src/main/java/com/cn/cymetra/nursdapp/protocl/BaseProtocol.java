/*
 * Base for the network protocols: subclasses issue the request in loadFromNet, build its path in
 * getKey and turn the reply into Data in parseFromJson.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.os.Handler;

/**
 * 网络数据集合
 * 
 * @param <Data>
 */
public abstract class BaseProtocol<Data> {

    public static final int Scccess = 1;
    /**
     * Shared what code, used by AddressProtocol for list replies.
     */
    public static final int DATA = 100000;

    public static final String cachePath = "";

    public String resultJson = null;
    public Data data;

    /**
     * The index argument is ignored; this just starts loadFromNet.
     */
    public void load(int index, final Handler handler) {
        loadFromNet(handler);
	}

    public abstract void loadFromNet(Handler handler);

    protected String getParames() {
        return "";
    }

    // 子类不同实现类不同
    protected abstract String getKey();

    // 子类不同实现类不同,接口返回的不同
    protected abstract String getName();

    /**
     * json解析通用类，解析各种数据，具体实现，在子类中
     * 
     * @param string
     *            json
     * @return 解析完毕的对象
     */
    public abstract Data parseFromJson(String string, Handler handler);
}
