package com.velvetec.unity;

/**
 * The answer of a UnityVelveTecClient call: the Error code, its message and whether a retry may
 * help. Code 0 (Error.NONE) means success. The fields are public so that Unity can read them.
 */
public class UnityVelveTecClientError {
    public final int code;
    public final String message;
    public final boolean needRetry;

    public UnityVelveTecClientError(int code, String message, boolean needRetry) {
        this.code = code;
        this.message = message;
        this.needRetry = needRetry;
    }
}
