/*
 * Collects fields for a JSON payload through chained setters and serializes them in a(). Each
 * setter stores one value and returns this cast to T through p(), so a subclass declared as its
 * own T keeps its type through a chain. a() always writes a fixed set of entries: values from g(),
 * ab.g(), the construction timestamp, two core helpers and the nested object from o(). It then
 * adds each optional field only when that field holds a value.
 */
package com.bytedance.sdk.openadsdk.j.a;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.JProtect;
import com.bytedance.sdk.component.utils.l;
import com.bytedance.sdk.openadsdk.core.model.h;
import com.bytedance.sdk.openadsdk.core.o;
import com.bytedance.sdk.openadsdk.utils.ab;

import org.json.JSONObject;

public class b<T extends b> implements a {

    private final String d = com.bytedance.sdk.openadsdk.core.g.b.c.a.c$a1696943319824dc("");
    private String a_4;
    /**
     * Stays 0 unless set; a() emits it only when positive, so 0 or a negative value leaves the
     * entry out.
     */
    private int f = 0;
    private String b;
    private String c_3;
    /**
     * Seconds since the epoch, taken when the object is built, not when a() runs; e.g.
     * 1700000000999 ms becomes 1700000000, because integer division drops the remainder.
     */
    private long e = System.currentTimeMillis() / 1000;
    /**
     * Unlike f, this value is written by a() even when it is 0.
     */
    private int h_3 = 0;
    private String g;
    private String i;
    private String j;
    private String k;
    private String l_2;

    /**
     * Raw-typed factory; setters on the result return plain b.
     */
    public static b<b> b() {
        return new b<>();
    }

    /**
     * Builds the nested object: a constant 1, Build.MODEL, Build.MANUFACTURER and three helper
     * values. Any Throwable is swallowed, so entries put before a failure are kept and the rest
     * are missing.
     */
    @JProtect
    private JSONObject o() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put(com.bytedance.sdk.openadsdk.core.g.b.c.a.c$a1696943319824dc(""), 1);
            deviceInfo.put(com.bytedance.sdk.openadsdk.core.g.b.c.a.c$a1696943319824dc(""), Build.MODEL);
            deviceInfo.put(com.bytedance.sdk.openadsdk.core.g.b.c.a.c$a1696943319824dc(""), Build.MANUFACTURER);
            deviceInfo.put(com.bytedance.sdk.openadsdk.core.g.b.c.a.c$a1696943319824dc(""), ab.e());
            deviceInfo.put(com.bytedance.sdk.openadsdk.core.g.b.c.a.c$a1696943319824dc(""), ab.c());
            deviceInfo.put(com.bytedance.sdk.openadsdk.core.g.b.c.a.c$a1696943319824dc(""), com.com.bytedance.overseas.sdk.b.a.a().b());
        } catch (Throwable e) {
        }
        return deviceInfo;
    }

    /**
     * Unchecked cast that lets every setter return the caller's static type. It holds only when T
     * is this object's own class; otherwise the assignment at the call site throws
     * ClassCastException.
     */
    private T p() {
        return (T) this;
    }

    public T a(int f) {
        this.f = f;
        return p();
    }

    public T a(String a_4) {
        this.a_4 = a_4;
        return p();
    }

    /**
     * Builds a fresh object on each call. If any put or helper throws, the message is logged and
     * the object is returned with only the entries added before the failure.
     */
    @Override
    @JProtect
    public JSONObject a() {
        JSONObject ret = new JSONObject();

        try {
            ret.put(h.h1696943319984dc(""), g());
            ret.put(h.h1696943319984dc(""), ab.g());
            ret.put(h.h1696943319984dc(""), h());
            ret.put(h.h1696943319984dc(""), com.bytedance.sdk.component.utils.o.b(o.a()));
            // TextUtils.isEmpty treats null as empty, so a null or empty value is written as an
            // empty string and this key is always present.
            ret.put(h.h1696943319984dc(""), TextUtils.isEmpty(com.bytedance.sdk.openadsdk.core.h.b().d()) ? "" : com.bytedance.sdk.openadsdk.core.h.b().d());
            ret.put(h.h1696943319984dc(""), o());
            // From here on, string fields are put only when non-null and non-empty; e.g. a("")
            // leaves that key out entirely.
            if (!TextUtils.isEmpty(c())) {
                ret.put(h.h1696943319984dc(""), c());
            }
            ret.put(h.h1696943319984dc(""), k());
            if (!TextUtils.isEmpty(l())) {
                ret.put(h.h1696943319984dc(""), l());
            }
            if (!TextUtils.isEmpty(e())) {
                ret.put(h.h1696943319984dc(""), e());
            }
            if (!TextUtils.isEmpty(f())) {
                ret.put(h.h1696943319984dc(""), f());
            }
            // Integer counterpart of the emptiness check: the default 0 is omitted.
            if (i() > 0) {
                ret.put(h.h1696943319984dc(""), i());
            }
            if (!TextUtils.isEmpty(j())) {
                ret.put(h.h1696943319984dc(""), j());
            }
            if (!TextUtils.isEmpty(m())) {
                ret.put(h.h1696943319984dc(""), m());
            }
            if (!TextUtils.isEmpty(d())) {
                ret.put(h.h1696943319984dc(""), d());
            }
            if (!TextUtils.isEmpty(n())) {
                ret.put(h.h1696943319984dc(""), n());
            }
        } catch (Throwable e) {
            l.e(h.h1696943319984dc(""), e.getMessage());
        }
        return ret;
    }

    /**
     * Each setter from here on overwrites one field and returns p() for chaining; each getter
     * returns the raw field, which may be null.
     */
    public T b(int h_3) {
        this.h_3 = h_3;
        return p();
    }

    public T b(String k) {
        this.k = k;
        return p();
    }

    public T c(String b) {
        this.b = b;
        return p();
    }

    public String c() {
        return a_4;
    }

    public T d(String c_3) {
        this.c_3 = c_3;
        return p();
    }

    public String d() {
        return k;
    }

    public T e(String g) {
        this.g = g;
        return p();
    }

    public String e() {
        return b;
    }

    public T f(String i) {
        this.i = i;
        return p();
    }

    public String f() {
        return c_3;
    }

    public T g(String j) {
        this.j = j;
        return p();
    }

    /**
     * Returns an empty string when the first lookup yields nothing, otherwise the result of a
     * second lookup.
     */
    public String g() {
        String device = h.h1696943319984dc("");
        if (TextUtils.isEmpty(device)) {
            return "";
        }
        return h.h1696943319984dc("");
    }

    public long h() {
        return e;
    }

    public T h(String l_2) {
        this.l_2 = l_2;
        return p();
    }

    public int i() {
        return f;
    }

    public String j() {
        return g;
    }

    public int k() {
        return h_3;
    }

    public String l() {
        return i;
    }

    public String m() {
        return j;
    }

    public String n() {
        return l_2;
    }
}
