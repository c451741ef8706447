package de.fenrevia.pp_newsapp.util

import android.net.NetworkCapabilities

/**
 * True when the network reaches the internet and Android has validated that it does.
 */
fun isNetworkCapabilitiesValid(networkCapabilities: NetworkCapabilities?): Boolean =
    networkCapabilities != null &&
        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
