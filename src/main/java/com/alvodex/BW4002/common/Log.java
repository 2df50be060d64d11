package com.alvodex.BW4002.common;

/**
 * This class is to control log output.
 */
public class Log
    {
    /**
     * Passed unchanged to android.util.Log as the tag.
     */
    private String tag;

    /**
     * ロガーを取得します。
     *
     * @param tag 識別子
     * @return ロガー
     */
    public static Log getLog(String tag)
        {
        // Each call returns a new instance; nothing is cached per tag.
        return new Log(tag);
        }

    /**
     * 指定されたタグのロガーを生成します。
     *
     * @param tag 識別子
     */
    private Log(String tag)
        {
        this.tag = tag;
        }

    /**
     * 詳細ログを出力します。
     *
     * @param msg メッセージ
     */
    public void v(String msg)
        {
        if (isVerbose())
            {
            android.util.Log.v(tag, toString(msg, null));
            }
        }

    /**
     * 詳細ログを出力します。
     *
     * @param msg メッセージ
     * @param e   指定された例外
     */
    public void v(String msg, Throwable e)
        {
        if (isVerbose())
            {
            android.util.Log.v(tag, toString(msg, e));
            }
        }

    /**
     * デバッグログを出力します。
     *
     * @param msg メッセージ
     */
    public void d(String msg)
        {
        if (isDebug())
            {
            android.util.Log.d(tag, toString(msg, null));
            }
        }

    /**
     * デバッグログを出力します。
     *
     * @param msg メッセージ
     * @param e   指定された例外
     */
    public void d(String msg, Throwable e)
        {
        if (isDebug())
            {
            android.util.Log.d(tag, toString(msg, e));
            }
        }

    /**
     * 情報ログを出力します。
     *
     * @param msg メッセージ
     */
    public void i(String msg)
        {
        if (isInfo())
            {
            android.util.Log.i(tag, toString(msg, null));
            }
        }

    /**
     * 情報ログを出力します。
     *
     * @param msg メッセージ
     * @param e   指定された例外
     */
    public void i(String msg, Throwable e)
        {
        if (isInfo())
            {
            android.util.Log.i(tag, toString(msg, e));
            }
        }

    /**
     * 警告ログを出力します。
     *
     * @param msg メッセージ
     */
    public void w(String msg)
        {
        if (isWarn())
            {
            android.util.Log.w(tag, toString(msg, null));
            }
        }

    /**
     * 警告ログを出力します。
     *
     * @param msg メッセージ
     * @param e   指定された例外
     */
    public void w(String msg, Throwable e)
        {
        if (isWarn())
            {
            android.util.Log.w(tag, toString(msg, e));
            }
        }

    /**
     * エラーログを出力します。
     *
     * @param msg メッセージ
     */
    public void e(String msg)
        {
        if (isError())
            {
            android.util.Log.e(tag, toString(msg, null));
            }
        }

    /**
     * エラーログを出力します。
     *
     * @param msg メッセージ
     * @param e   指定された例外
     */
    public void e(String msg, Throwable e)
        {
        if (isError())
            {
            android.util.Log.e(tag, toString(msg, e));
            }
        }

    /**
     * 致命的エラーログを出力します。
     *
     * @param msg メッセージ
     */
    public void f(String msg)
        {
        // Fatal messages are written with Log.e, so they appear at error priority.
        if (isFatal())
            {
            android.util.Log.e(tag, toString(msg, null));
            }
        }

    /**
     * 致命的エラーログを出力します。
     *
     * @param msg メッセージ
     * @param e   指定された例外
     */
    public void f(String msg, Throwable e)
        {
        if (isFatal())
            {
            android.util.Log.e(tag, toString(msg, e));
            }
        }

    //ログレベルごとの出力ON/OFFスイッチ
    public boolean isVerbose()
        {
            // The level switches are fixed return values shared by every logger. Callers still
            // build their message strings even when a level is off.
            return false;
        }

    public boolean isDebug()
        {
            return false;
        }

    public boolean isInfo()
        {
            return false;
        }

    public boolean isWarn()
        {
            return true;    // Always true.
        }

    public boolean isError()
        {
            return true;    // Always true.
        }
    public boolean isFatal()
        {
            return true;
        }

    /**
     * A null message becomes "(null)". A throwable adds only its message, not its stack trace:
     * "save failed" with an IOException "disk full" gives "save failed disk full", and a throwable
     * without a message appends "null".
     */
    private static String toString(String msg, Throwable e)
        {
        if (msg == null)
            {
            msg = "(null)";
            }
        if (e == null)
            {
            return msg;
            }
        else
            {
            return msg + " " + e.getMessage();
            }
        }
    }
