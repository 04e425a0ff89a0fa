/*
 * Turns an XML comment stream into a danmaku list. parse collects every d element from the
 * loader's data source and passes each one to parseItem, which builds one item from the element's
 * comma-separated p attribute and its text. The config and the displayer must both be set before
 * parsing, because parseItem takes the danmaku factory from the one and the screen density from
 * the other.
 */
package com.dorrobex.sdk.moduleDemo.danmu;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses Bilibili comment XML, {@code <i><d p="time,type,size,color,...">text</d>...</i>}, from the data
 * source of the bili loader.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        // With no data source loaded, the result is an empty list, not null.
        if (mDataSource == null) {
            return danmakus;
        }
        try {
            // The data source must yield an InputStream. If it can't be read or parsed as XML, a
            // stack trace is printed and the list stays empty.
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse((InputStream) mDataSource.data()).getElementsByTagName("d");
            for (int i = 0; i < items.getLength(); i++) {
                BaseDanmaku danmaku = parseItem((Element) items.item(i));
                if (danmaku != null) {
                    danmakus.addItem(danmaku);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return danmakus;
    }

    // An entry that can't be read gives null and is skipped.
    private BaseDanmaku parseItem(Element item) {
        // Fields 0 to 3 are time, type, size and colour, and fewer than four fields, as in "3",
        // ends in the caught index error. For "4,1,30,255" at density 2 the result is 4000 ms,
        // type 1, size 30 × 1.4 = 42 and colour 0xFF0000FF.
        String[] values = item.getAttribute("p").split(",");
        try {
            // A type the factory doesn't build, such as 7 in the tests, makes the entry be
            // skipped.
            BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(Integer.parseInt(values[1]));
            if (danmaku == null) {
                return null;
            }
            // The time is given in seconds, e.g. 1.5 gives 1500 ms.
            danmaku.setTime((long) (Float.parseFloat(values[0]) * 1000));
            // The size scales with screen density as in APIModuleDemo.addDanmaku.
            danmaku.textSize = Float.parseFloat(values[2]) * (mDisp.getDensity() - 0.6f);
            // The colour is a decimal RGB, shown opaque.
            danmaku.textColor = Integer.parseInt(values[3]) | 0xFF000000;
            danmaku.text = item.getTextContent();
            return danmaku;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }
}
