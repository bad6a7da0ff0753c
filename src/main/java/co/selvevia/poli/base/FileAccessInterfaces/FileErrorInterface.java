package co.selvevia.poli.base.FileAccessInterfaces;

/**
 * Callback that receives the local path of the file the error is about.
 */
public interface FileErrorInterface {
    void onErrorFile(String localPath);
}
