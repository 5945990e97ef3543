package com.rallevia.smartsiddur.util;

import kotlin.c.a.a;

final class InstanceFactory extends kotlin.c.b.h implements a {
    public static final InstanceFactory INSTANCE = new InstanceFactory();

    @Override
    public Object a() {
        return (Object)this.createInstance();
    }

    public final com.rallevia.smartsiddur.util.LoginManager createInstance() {
        return new com.rallevia.smartsiddur.util.LoginManager((kotlin.c.b.e)null);
    }

    InstanceFactory() {
        super(0);
    }
}
