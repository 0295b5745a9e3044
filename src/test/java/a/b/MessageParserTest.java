/*
 * Checks that MessageParser reads back the call response and the call, error and mic values that
 * WebCtrlMailContent.toString writes out.
 */
package a.b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ralbelor.object.WebCtrlCallResponse;
import ralbelor.object.WebCtrlMailContent;

public class MessageParserTest {
    @Test
    public void readsBackWhatTheSerializerWrites() {
        WebCtrlCallResponse callResponse = new WebCtrlCallResponse();
        callResponse.setRemoteSite("8001");
        callResponse.setSiteNum(3);
        WebCtrlMailContent sent = new WebCtrlMailContent();
        sent.setCallResponse(callResponse);
        sent.setCallState(2);
        sent.setErrorCode(7);
        sent.setMicState(1);

        // The round trip runs through toString, so any change to how the content is written out
        // must be matched in the parser.
        WebCtrlMailContent read = MessageParser.parseWebCtrlMailContent(sent.toString());

        assertEquals("8001", read.getCallResponse().getRemoteSite());
        assertEquals(3, read.getCallResponse().getSiteNum());
        assertEquals(2, read.getCallState());
        assertEquals(7, read.getErrorCode());
        assertEquals(1, read.getMicState());
    }
}
