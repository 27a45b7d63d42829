/*
 * Pins down how JsonUtils reads server answers and how HttpExceptionUtils turns request failures
 * into codes and messages, with no game launched. Success means code 0, as a number or a string,
 * or status_code 200. Anything else counts as failure, including empty JSON, HTML and null. Errors
 * read back as a code and a message, and exceptionToJson makes a failure readable by the same
 * JsonUtils calls.
 */
package jobs;

import static org.junit.Assert.*;

import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.ex.HttpException;

import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

/** How server answers and request failures are read (what the dialogs toast and pass on). */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {

    @Test
    public void answersAreReadAsSuccessDataAndCodedErrors() {
        assertTrue(JsonUtils.isSuccess("{\"code\":0,\"message\":\"ok\"}"));
        assertTrue(JsonUtils.isSuccess("{\"code\":\"0\"}"));
        assertTrue(JsonUtils.isSuccess("{\"status_code\":200}"));
        assertFalse(JsonUtils.isSuccess("{\"code\":10006,\"message\":\"密码错误\"}"));
        assertFalse(JsonUtils.isSuccess("{}"));
        assertFalse(JsonUtils.isSuccess("<html>bad gateway</html>"));
        assertFalse(JsonUtils.isSuccess(null));

        assertEquals("u1", JsonUtils.getDataObject("{\"code\":0,\"data\":{\"userId\":\"u1\"}}").optString("userId"));
        // Data that is an array, is missing, or is not JSON at all yields an empty object rather
        // than null.
        assertEquals(0, JsonUtils.getDataObject("{\"code\":0,\"data\":[1,2]}").length());
        assertEquals(0, JsonUtils.getDataObject("{\"code\":0}").length());
        assertEquals(0, JsonUtils.getDataObject("oops").length());

        String refusal = "{\"code\":10006,\"message\":\"密码错误\"}";
        // formatError joins code and message as "(code)message" with no space.
        assertEquals("(10006)密码错误", JsonUtils.formatError(refusal));
        assertEquals("10006", JsonUtils.getErrorCode(refusal));
        assertEquals("密码错误", JsonUtils.getErrorMessage(refusal));
        // an answer that is not JSON is passed on as it came
        assertEquals("oops", JsonUtils.formatError("oops"));
        assertEquals("oops", JsonUtils.getErrorCode("oops"));
        assertEquals("oops", JsonUtils.getErrorMessage("oops"));
    }

    @Test
    public void failuresBecomeCodesAndChineseMessages() {
        // getExMessageWithCode puts a space after the code. Codes 302, 404 and 503 map to their
        // own Chinese messages, and 101 keeps the reason phrase it came with.
        assertEquals("(302) 服务器重定向", HttpExceptionUtils.getExMessageWithCode(new HttpException(302, "Found")));
        assertEquals("(404) 服务器找不到请求404", HttpExceptionUtils.getExMessageWithCode(new HttpException(404, "Not Found")));
        assertEquals("(503) 服务器内部错误", HttpExceptionUtils.getExMessageWithCode(new HttpException(503, "Unavailable")));
        assertEquals("(101) Switching", HttpExceptionUtils.getExMessageWithCode(new HttpException(101, "Switching")));
        // Exceptions without a status get fixed codes: 701 for unknown host, 702 for unknown
        // service, 703 for null pointer and 704 for timeout. Any other exception keeps its own
        // message under -100.
        assertEquals("(701) 当前网络不可用或域名无法连接", HttpExceptionUtils.getExMessageWithCode(new UnknownHostException("x")));
        assertEquals("(702) 服务器不存在", HttpExceptionUtils.getExMessageWithCode(new UnknownServiceException("x")));
        assertEquals("(703) 空指针", HttpExceptionUtils.getExMessageWithCode(new NullPointerException()));
        assertEquals("(704) 连接超时", HttpExceptionUtils.getExMessageWithCode(new TimeoutException()));
        assertEquals("(-100) refused", HttpExceptionUtils.getExMessageWithCode(new java.net.ConnectException("refused")));
        // A null failure has no code in its message but still reports -100 as its code.
        assertEquals("其他错误", HttpExceptionUtils.getExMessageWithCode(null));
        assertEquals("-100", HttpExceptionUtils.getExCode(null));

        // turned into an answer, a failure reads back as a coded error, never as success
        String json = HttpExceptionUtils.exceptionToJson(new UnknownHostException("x"));
        assertFalse(JsonUtils.isSuccess(json));
        assertEquals("701", JsonUtils.getErrorCode(json));
        // The JSON form is read by formatError, so the space disappears and "(701)" is directly
        // followed by the message.
        assertEquals("(701)当前网络不可用或域名无法连接", JsonUtils.formatError(json));
    }
}
