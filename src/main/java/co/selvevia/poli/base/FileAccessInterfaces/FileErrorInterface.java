package co.selvevia.poli.base.FileAccessInterfaces;

/**
 * Callback that receives the message of a file error.
 */
public interface FileErrorInterface {
    void onErrorFile(String errorMessage);
}
