package cn.calvitec.calvitec;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's ParcelFileDescriptor can't detach its descriptor on the JVM (libcore calls a
 * method the JVM's FileDescriptor lacks). The screens hand detached descriptors to the engine as
 * "file://parcelFd:N", so this gives detachFd a device's meaning: the number of a descriptor that
 * stays open and that nothing closes any more.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowDetachableParcelFileDescriptor extends ShadowParcelFileDescriptor {
    /** Detached descriptors belong to no one: kept reachable so that no cleaner closes them. */
    private static final List<ParcelFileDescriptor> DETACHED = new ArrayList<>();

    @RealObject
    private ParcelFileDescriptor realObject;

    @Implementation
    protected int detachFd() {
        synchronized (DETACHED) {
            DETACHED.add(realObject);
        }
        return getFd();
    }
}
