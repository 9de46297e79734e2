package okhttp3;

/**
 * Stand-in for the listener of the maker's hubble library (see com.renvozo.hubble.Hubble); it
 * names the package okhttp3 but is no part of okhttp.
 */
public interface BuildConnectionListener {
}
