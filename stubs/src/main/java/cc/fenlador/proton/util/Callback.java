// Stand-in for Proton's Callback interface: receives one value later.
package cc.fenlador.proton.util;

public interface Callback<T> {

    void callback(T value);
}
