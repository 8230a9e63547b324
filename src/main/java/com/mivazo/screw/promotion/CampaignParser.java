/*
 * Turns the downloaded campaign text into a Campaign. parse walks the XML with a pull parser: it
 * opens an App at each app start tag and remembers the last text it has seen. On a closing id,
 * repeat, image or package tag it assigns that text to the App, and when app closes it adds the
 * App to the campaign. Any exception is printed and produces null rather than a partial campaign.
 * parsePlain reads a semicolon-terminated key:value format instead and also fills in the App name.
 */
package com.mivazo.screw.promotion;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CampaignParser {

    /**
     * Raw response body that both parsers read.
     */
    String content;

    public CampaignParser(String content) {
        this.content = content;
    }

    public Campaign parse()  {

        try {
            Campaign campaign = new Campaign();


            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            // Encoded to UTF-8 bytes and read back with the same encoding, so non-ASCII text comes
            // through unchanged.
            InputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));

            xpp.setInput(is, "UTF-8");
            int eventType = xpp.getEventType();
            Campaign.App parsedApp = null;
            // Holds only the most recent TEXT event. Whitespace between tags also lands here, but
            // the element's own text replaces it before the element's end tag is handled.
            String text = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:


                        String name = xpp.getName();
                        // Tags other than app create nothing when they open; their content is
                        // picked up at their end tag.
                        if (name.equals("app")) {
                            parsedApp = campaign.new App();
                        }

                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:


                        if (xpp.getName().equals("app")) {
                            // assert checks only when assertions are enabled. Otherwise a closing
                            // tag outside an app throws NullPointerException, and the catch below
                            // turns that into a null result.
                            assert parsedApp != null;
                            campaign.addApp(parsedApp);

                            Log.d("CampaignParser", parsedApp.getId() + " - " + parsedApp.getDisplayLimit() + " - " + parsedApp.getImageUrl() + " - " + parsedApp.getPackageName());

                            parsedApp = null;
                        } else if (xpp.getName().equals("id")) {
                            assert parsedApp != null && text != null;
                            parsedApp.setId(text);
                            // Clearing the text stops a later tag with no text of its own from
                            // reusing this value.
                            text = null;
                        } else if (xpp.getName().equals("repeat")) {
                            assert parsedApp != null && text != null;
                            // For example, <repeat>3</repeat> sets a display limit of 3.
                            // Non-numeric text throws NumberFormatException, and the whole parse
                            // returns null.
                            parsedApp.setDisplayLimit(Integer.parseInt(text));
                            text = null;
                        } else if (xpp.getName().equals("image")) {
                            assert parsedApp != null && text != null;
                            parsedApp.setImageUrl(text);
                            text = null;
                        } else if (xpp.getName().equals("package")) {
                            assert parsedApp != null && text != null;
                            parsedApp.setPackageName(text);
                            text = null;
                        }

                        break;
                }

                // next moves to the following event; the loop ends at END_DOCUMENT.
                eventType = xpp.next();
            }


            return campaign;


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Each pass finds the next Id: after startPos, searches for each other key from that same
     * startPos, and cuts out the value up to the next semicolon. For example,
     * Id:5;Repeat:2;Link:x;Itunesid:com.a;Image:i.png;Appname:A; gives id 5, limit 2, package
     * com.a, image i.png and name A.
     */
    private Campaign parsePlain() {


        Campaign campaign = new Campaign();


        int startPos = 0;
        while (true) {
            int pos = content.indexOf("Id:", startPos);
            // Stops when no further Id: key follows startPos.
            if (pos < 0) break;
            pos += 3;

            int endPos = content.indexOf(";", pos);
            String appId = content.substring(pos, endPos);

            pos = content.indexOf("Repeat:", startPos);
            endPos = content.indexOf(";", pos);
            String repeat = content.substring(pos + 7, endPos);

            pos = content.indexOf("Link:", startPos);
            endPos = content.indexOf(";", pos);
            content.substring(pos + 5, endPos);

            pos = content.indexOf("Itunesid:", startPos);
            endPos = content.indexOf(";", pos);
            String packageName = content.substring(pos + 9, endPos);

            pos = content.indexOf("Image:", startPos);
            endPos = content.indexOf(";", pos);
            String image = content.substring(pos + 6, endPos);

            pos = content.indexOf("Appname:", startPos);
            endPos = content.indexOf(";", pos);
            String appname = content.substring(pos + 8, endPos);


            Campaign.App app = campaign.new App(appId, appname, packageName, image);
            app.setDisplayLimit(Integer.parseInt(repeat));
            campaign.addApp(app);

            // endPos is the semicolon after Appname here, so the next search starts after this
            // entry; Appname therefore has to be the last key of each entry.
            startPos = endPos + 1;
        }

        return campaign;
    }

}
