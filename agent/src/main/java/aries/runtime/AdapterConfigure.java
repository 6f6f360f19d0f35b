package aries.runtime;

import aries.base.config.ConfigCache;
import aries.base.profile.IAdapterCustomMethod;
import aries.runtime.tracer.adapter.ProfileAdapter;

public class AdapterConfigure {
    private static final AdapterConfigure INSTANCE = new AdapterConfigure();

    private AdapterConfigure() {

    }

    public static AdapterConfigure getInstance() {
        return INSTANCE;
    }

    public void setAllAdapter() {
        ProfileAdapter.setAdapter(IAdapterHttpService.class.getName(), ConfigCache.getValue("adapter_http_service"));
        ProfileAdapter.setAdapter(IAdapterService.class.getName(), ConfigCache.getValue("adapter_service"));
        ProfileAdapter.setAdapter(IAdapterServiceName.class.getName(), ConfigCache.getValue("adapter_service_name"));
        ProfileAdapter.setAdapter(IAdapterMethod.class.getName(), ConfigCache.getValue("adapter_method"));
        ProfileAdapter.setAdapter(IAdapterExternalCall.class.getName(), ConfigCache.getValue("adapter_externalcall"));
        ProfileAdapter.setAdapter(IAdapterGuid.class.getName(), ConfigCache.getValue("adapter_guid"));
        ProfileAdapter.setAdapter(IAdapterUser.class.getName(), ConfigCache.getValue("adapter_user"));
        ProfileAdapter.setAdapter(IAdapterCustomMethod.class.getName(), ConfigCache.getValue("adapter_custom_method"));
    }
}
