/*
 * Supplies the LoginManager singleton to the lazy holder in LoginManager. invoke builds a new
 * instance through the marker constructor, and the lazy holder runs it at most once.
 */
package com.rallevia.smartsiddur.util;

import kotlin.jvm.functions.Function0;

final class InstanceFactory extends kotlin.jvm.internal.Lambda implements Function0 {
    public static final InstanceFactory INSTANCE = new InstanceFactory();

    @Override
    public Object invoke() {
        return (Object)this.createInstance();
    }

    public final com.rallevia.smartsiddur.util.LoginManager createInstance() {
        return new com.rallevia.smartsiddur.util.LoginManager((kotlin.jvm.internal.DefaultConstructorMarker)null);
    }

    InstanceFactory() {
        super(0);
    }
}
