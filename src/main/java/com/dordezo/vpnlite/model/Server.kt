/*
 * Serializable description of a VPN server: its name, domain, feature flags, coordinates, flag
 * images, country and links. Equality and hashing use the same subset of the constructor fields,
 * so equal servers always hash alike. The mutable servers list lets one Server hold other Server
 * objects, and isCity marks an entry as a city. toString shows only the derived id.
 */
package com.dordezo.vpnlite.model

import java.io.Serializable

class Server(val name: String,
             val description: String,
             val domain: String,
             val available: Boolean,
             val isPaid: Boolean,
             val isStreaming: Boolean,
             val isTorrents: Boolean,
             var latitude: Double,
             var longitude: Double,
             val flagUrl: String,
             val flagCountryUrl: String,
             val flagCityUrl: String,
             val countryCode: String,
             val countryName: String,
             val linkWeb: String,
             val linkAndroid: String): Serializable {

    var isCity = false
    /**
     * The id is computed once during construction, so name "A" with domain "b.c" gives "Ab.c". It
     * is a var, so later assignments replace it, and toString reports whatever it holds.
     */
    var id = name + domain
    /**
     * Nested entries are left out of equals and hashCode, so two servers with different children
     * can still be equal.
     */
    val servers = arrayListOf<Server>()

    /**
     * Compares name, description, domain, the four flags, latitude, longitude, flagUrl and
     * countryCode. The other URLs, countryName, isCity, id and servers are ignored. Latitude and
     * longitude are vars, so changing them alters equality and the hash of an object already
     * stored in a hashed collection.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class matching means an instance of a subclass is never equal to a plain Server.
        if (javaClass != other?.javaClass) {
            return false
        }

        other as Server

        if (name != other.name) return false
        if (description != other.description) return false
        if (domain != other.domain) return false
        if (available != other.available) return false
        if (isPaid != other.isPaid) return false
        if (isStreaming != other.isStreaming) return false
        if (isTorrents != other.isTorrents) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (flagUrl != other.flagUrl) return false
        if (countryCode != other.countryCode) return false


        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields as equals, in the same order, with the usual multiply-by-31
        // step.
        var result = name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + domain.hashCode()
        result = 31 * result + available.hashCode()
        result = 31 * result + isPaid.hashCode()
        result = 31 * result + isStreaming.hashCode()
        result = 31 * result + isTorrents.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + flagUrl.hashCode()
        result = 31 * result + countryCode.hashCode()
        return result
    }

    override fun toString(): String {
        return "Server(id='$id')"
    }


}
