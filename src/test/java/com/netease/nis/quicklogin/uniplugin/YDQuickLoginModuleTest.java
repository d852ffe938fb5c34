package com.netease.nis.quicklogin.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nis.quicklogin.QuickLogin;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YDQuickLoginModuleTest {

    private static final String BUNDLE = "file:///android_asset/apps/A/www/app-service.js";
    /**
     * This is the answer from the calls that need registration first; before registration,
     * shouldQuickLogin and setCustomView answer a bare failure instead.
     */
    private static final String INIT_FIRST = "{success:false,msg:'请先初始化'}";
    private final List<Object> got = new ArrayList<>();
    private final JSCallback callback = got::add;
    private YDQuickLoginModule module;

    @Before
    public void setUp() {
        QuickLogin.refuse();
        // The Activity is only created, not set up, and the page carries BUNDLE as its script URL.
        WXSDKInstance page = new WXSDKInstance(Robolectric.buildActivity(Activity.class).get(), BUNDLE);
        module = new YDQuickLoginModule() {{ mWXSDKInstance = page; }};
    }

    /** Each answer the callback got, in order; the null values the module puts are left out. */
    private void assertGot(String... answers) {
        assertEquals(answers.length, got.size());
        for (int i = 0; i < answers.length; i++) {
            // Both sides are parsed, so key order and quoting do not matter, but the key sets must
            // match exactly: an answer with an extra non-null key fails.
            assertEquals(JSON.parseObject(answers[i]), JSON.parseObject(((JSONObject) got.get(i)).toJSONString()));
        }
        got.clear();
    }

    private void register() {
        module.registerWithBusinessID(JSON.parseObject("{businessId:'b1',timeout:3000}"), callback);
        assertGot("{success:true}");
    }

    @Test
    public void callsBeforeRegistrationAnswerFailure() {
        module.shouldQuickLogin(callback);
        module.setCustomView(JSON.parseObject("{navTitle:'Sign in'}"), callback);
        module.getPhoneNumberCompletion(callback);
        module.cucmctAuthorizeLoginCompletion(callback);
        module.numberVerify("3000", callback);
        assertGot("{success:false}", "{success:false}", INIT_FIRST, INIT_FIRST, INIT_FIRST);
    }

    @Test
    public void registerWithBusinessID() {
        register();
        // A second registration, even with null parameters, answers success again.
        module.registerWithBusinessID(null, callback);
        assertGot("{success:true}");
    }

    @Test
    public void shouldQuickLogin() {
        register();
        module.shouldQuickLogin(callback);
        QuickLogin.answerWith("t1", "138****0000", "a1");
        module.shouldQuickLogin(callback);
        assertGot("{success:false}", "{success:true}");
    }

    @Test
    public void setCustomView() {
        register();
        module.setCustomView(JSON.parseObject("{navTitle:'Sign in',navColor:'#336699',logoPath:'static/logo.png'}"), callback);
        // A colour string the parser cannot read fails the call with the parser's message.
        module.setCustomView(JSON.parseObject("{navColor:'blue-ish'}"), callback);
        assertGot("{success:true}", "{success:false,msg:'Unknown color'}");

        JsonConfigParser parser = new JsonConfigParser(BUNDLE);
        // A relative logo path is resolved against BUNDLE's directory, apps/A/www/, while an https
        // URL stays as given.
        assertEquals("file:///android_asset/apps/A/www/static/logo.png",
                parser.getUiConfig(null, JSON.parseObject("{logoPath:'static/logo.png'}"), callback).logoPath);
        assertEquals("https://cdn.example/logo.png",
                parser.getUiConfig(null, JSON.parseObject("{logoPath:'https://cdn.example/logo.png'}"), callback).logoPath);
        // #336699 gains an opaque alpha byte, giving 0xff336699.
        assertEquals(0xff336699, parser.getUiConfig(null, JSON.parseObject("{navColor:'#336699'}"), callback).navColor);
    }

    @Test
    public void getPhoneNumberCompletion() {
        register();
        module.getPhoneNumberCompletion(callback);
        QuickLogin.answerWith("t1", "138****0000", "a1");
        module.getPhoneNumberCompletion(callback);
        // The error message passes through from prefetchMobileNumber, and the success answer
        // carries only the token, not the masked number.
        assertGot("{success:false,msg:'no carrier network'}", "{success:true,token:'t1'}");
    }

    @Test
    public void cucmctAuthorizeLoginCompletion() {
        register();
        module.cucmctAuthorizeLoginCompletion(callback);
        QuickLogin.answerWith("t1", "138****0000", "a1");
        module.cucmctAuthorizeLoginCompletion(callback);
        // The answers stay set, so only the cancel differs: onePass reports a cancel, which the
        // module answers with cancel:true.
        QuickLogin.cancelOnePass(true);
        module.cucmctAuthorizeLoginCompletion(callback);
        assertGot("{success:false,msg:'no carrier network'}", "{success:true,token:'t1',accessToken:'a1'}",
                "{success:false,cancel:true}");
    }

    @Test
    public void closeAuthControllerNeverAnswers() {
        // It is called both before and after registration, and neither call answers at all.
        module.closeAuthController(callback);
        register();
        module.closeAuthController(callback);
        assertTrue(got.isEmpty());
    }

    @Test
    public void numberVerify() {
        register();
        module.numberVerify("3000", callback);
        QuickLogin.answerWith("t1", "138****0000", "a1");
        module.numberVerify("3000", callback);
        // Unlike the other calls, numberVerify names its error errorMsg and returns the access
        // token as accessCode.
        assertGot("{success:false,errorMsg:'no carrier network'}", "{success:true,token:'t1',accessCode:'a1'}");
    }
}
