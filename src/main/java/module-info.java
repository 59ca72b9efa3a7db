/**
 * Declares the Server module, which reads the java.desktop module.
 */
module Server {
    requires java.desktop;
}
