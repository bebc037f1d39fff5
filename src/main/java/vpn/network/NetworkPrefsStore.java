/*
 * Stores VPN network preferences through KSPreferencesManager: trusted network names, the
 * cellular-trusted flag, excluded apps for split tunneling and the reconnect mode. Changes to
 * trusted networks or the cellular flag notify the VPN service on a new background thread.
 * Excluded apps and the split-tunneling flag are saved without any notification. The reconnect
 * mode is saved and then pushed to the service on the calling thread.
 */
package vpn.network;

import android.content.Context;
import android.os.RemoteException;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUNetworkPrefsManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers.VpnController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NetworkPrefsStore implements VPNUNetworkPrefsManager {

    public NetworkPrefsStore(Context context)
    {
        this.context = context;
    }

    private Context context;

    /**
     * Lookup or remote-call failures are only printed; the preference already saved stays in
     * place.
     */
    private void notifyTrustedNetworksChanged()
    {
        try {
            VpnController.getInstance().getService(context).notifyTrustedNetworksListChanged();
        } catch (RemoteException | KSException e) {
            e.printStackTrace();
        }
    }
    private void notifyTrustedNetworksChangedAsync()
    {
        // Each change starts its own thread, so two quick changes may notify in either order, and
        // the caller never waits on the service.
        new Thread(this::notifyTrustedNetworksChanged).start();
    }
    @Override
    public void addNetworkToTrusted(String networkName)
    {
        // Copies the stored names into a new set, which drops duplicates. Adding "Home" when it is
        // already stored saves the same contents but still notifies.
        Set<String> updated = new HashSet<>();
        Set<String> stored = KSPreferencesManager.getInstance().getStringSetPreferenceMultiProcess("TRUSTED_NETWORKS_KEY");
        if(stored != null)updated.addAll(stored);
        updated.add(networkName);
        KSPreferencesManager.getInstance().saveStringSetPreferenceMultiProcess("TRUSTED_NETWORKS_KEY", updated);
        notifyTrustedNetworksChangedAsync();
    }

    @Override
    public ArrayList<String> getExcludedAppsList()
    {
        ArrayList<String> list = new ArrayList<>();
        Set<String> set = KSPreferencesManager.getInstance().getStringSetPreferenceMultiProcess("EXCLUDED_APPS_LIST_KEY");
        // Order comes from the stored set, so callers get no fixed ordering; a missing preference
        // gives an empty list.
        if(set != null)list.addAll(set);
        return list;
    }


    @Override
    public VPNUReconnectMode getReconnectModePref()
    {
       return VPNUReconnectMode.fromInt(KSPreferencesManager.getInstance().getIntPreference("VPNU_LAST_RECONNECT_MODE"));
    }

    @Override
    public ArrayList<String> getTrustedNetworkList()
    {
        ArrayList<String> list = new ArrayList<>();
        Set<String> set = KSPreferencesManager.getInstance().getStringSetPreferenceMultiProcess("TRUSTED_NETWORKS_KEY");
        if(set != null)list.addAll(set);
        return list;
    }

    @Override
    public boolean isCellularNetworkTrusted()
    {
        return KSPreferencesManager.getInstance().getBooleanPreference("TRUSTED_NETWORKS_CELLULAR_TRUSTED");
    }

    @Override
    public boolean isNetworkTrusted(String networkName)
    {
        return getTrustedNetworkList().contains(networkName);
    }

    @Override
    public boolean isSplitTunnelingEnabled()
    {
        return  KSPreferencesManager.getInstance().getBooleanPreference("EXCLUDED_APPS_ENABLED_KEY");
    }

    @Override
    public boolean isTrustedNetworksEnabled()
    {
        ArrayList<String> tList = getTrustedNetworkList();
        // True when at least one name is stored or cellular is trusted. getTrustedNetworkList
        // never returns null, so only the size test matters.
        return (tList != null && tList.size() > 0) || isCellularNetworkTrusted();
    }

    @Override
    public void removeNetworkFromTrusted(String networkName)
    {
        Set<String> curSet = KSPreferencesManager.getInstance().getStringSetPreferenceMultiProcess("TRUSTED_NETWORKS_KEY");
        // Edits the returned set itself and saves it back; it notifies even when the name was not
        // stored.
        if(curSet != null)curSet.remove(networkName);
        KSPreferencesManager.getInstance().saveStringSetPreferenceMultiProcess("TRUSTED_NETWORKS_KEY", curSet);
        notifyTrustedNetworksChangedAsync();
    }

    @Override
    public void setCellularNetworkTrusted(boolean trusted)
    {
        // Writes and notifies only on a real change; setting true when it is already true does
        // nothing.
        if(isCellularNetworkTrusted()!= trusted) {
            KSPreferencesManager.getInstance().saveBooleanPreference("TRUSTED_NETWORKS_CELLULAR_TRUSTED", trusted);
            notifyTrustedNetworksChangedAsync();
        }
    }

    @Override
    public void setExcludedAppsList(List<String> list)
    {
        Set<String> newSet = new HashSet<>();
        // The list must be non-null. Comparing as sets ignores order and duplicates, so
        // ["a","b","a"] against a stored {"a","b"} skips the write.
        newSet.addAll(list);
        Set<String> stored = KSPreferencesManager.getInstance().getStringSetPreferenceMultiProcess("EXCLUDED_APPS_LIST_KEY");
        if(stored == null || !stored.equals(newSet)) {
            KSPreferencesManager.getInstance().saveStringSetPreferenceMultiProcess("EXCLUDED_APPS_LIST_KEY", newSet);
        }
    }

    @Override
    public void setReconnectModePref(VPNUReconnectMode reconnectMode)
    {
        try {
            // Saved before the service call, so if the lookup or the call fails the preference
            // still holds the new mode; reconnectMode must be non-null.
            KSPreferencesManager.getInstance().saveIntPreference("VPNU_LAST_RECONNECT_MODE",reconnectMode.getIntVal() );
            VpnController.getInstance().getService(context).setReconnectMode(reconnectMode);
        } catch (RemoteException | KSException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSplitTunnelingEnabled(boolean enabled)
    {
        // No service notification here, unlike the trusted-network setters.
        KSPreferencesManager.getInstance().saveBooleanPreference("EXCLUDED_APPS_ENABLED_KEY", enabled);
    }

    @Override
    public void setTrustedNetworkList(List<String> networkList)
    {
        Set<String> newSet = new HashSet<>();
        newSet.addAll(networkList);
        Set<String> stored = KSPreferencesManager.getInstance().getStringSetPreferenceMultiProcess("TRUSTED_NETWORKS_KEY");
        // Same set comparison as setExcludedAppsList, but here a real change also notifies the
        // service.
        if(stored == null || !stored.equals(newSet)) {
            KSPreferencesManager.getInstance().saveStringSetPreferenceMultiProcess("TRUSTED_NETWORKS_KEY", newSet);
             notifyTrustedNetworksChangedAsync();
        }
    }
}
