package com.seltatra.gaia.helper.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML内容的编解码。<br/>
 *
 */
public interface XmlCodec<T> {
    /**
     * 读取以供编辑的类对象<br/>
     *
     * @param parser 传入的{@link XmlPullParser}
     * @return 读取的类对象实例
     */
    T read(XmlPullParser parser);

    /**
     * 序列化编辑类对象<br/>
     *
     * @param object     需要序列化的类对象
     * @param serializer 写入的{@link XmlSerializer}
     */
    void write(T object, XmlSerializer serializer);
}
