/*
 * Reads a rank definition XML stream with a pull parser into a map from level number to Rank. A
 * "rank" tag creates the map, each "level" tag starts a Rank whose level is its first attribute, a
 * following "fortune" tag fills nick and experience from its first two attributes, and the level's
 * end tag stores it. Without a "rank" tag nothing is stored and null is returned.
 */
package com.telvadex.asmoonlivecom.util;

import android.util.Xml;

import androidx.collection.ArrayMap;

import com.telvadex.asmoonlivecom.bean.Rank;

import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class RankParser {

    public static Map<Integer, Rank> parserXml(InputStream in) throws Exception {
        //Instantiate an XmlPullParser object
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(in, "UTF-8");

        Rank rank = null;
        Map<Integer, Rank> rankMap = null;
        int eventType = pullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("rank".equals(pullParser.getName())) {
                        // A second "rank" tag replaces the map and drops every level stored so
                        // far.
                        rankMap = new ArrayMap<Integer, Rank>();
                    } else if ("level".equals(pullParser.getName())) {
                        rank = new Rank();
                        // Attributes are read by position, not name, so their order in the XML
                        // matters; a non-numeric value throws NumberFormatException out of the
                        // method.
                        String level = pullParser.getAttributeValue(0);
                        rank.setLevel(Integer.parseInt(level));

                    } else if ("fortune".equals(pullParser.getName())) {
                        if (rank != null) {
                            String nick = pullParser.getAttributeValue(0);
                            String exp = pullParser.getAttributeValue(1);
                            rank.setNick(nick);
                            rank.setExp(Integer.parseInt(exp));
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if ("level".equals(pullParser.getName())) {
                        if (rankMap != null && rank != null) {
                            // A repeated level number overwrites the earlier entry. rank is not
                            // cleared after storing, so a stray "fortune" tag after a level
                            // changes that stored Rank.
                            rankMap.put(rank.getLevel(), rank);
                        }
                    }

                    break;
            }
            eventType = pullParser.next();
        }
        return rankMap;
    }
}
