package a.a;

/**
 * Questions the engine asks the app while it runs.
 */
public interface ExtCallback {
    String calcEncParams(String cryptoParam, boolean utf8Param, boolean libEncryptParam);

    String getScreenInfo();

    void reportHidData(String msg);

    String setLocalCapByUser(boolean videoDecAttrIsChanged);
}
