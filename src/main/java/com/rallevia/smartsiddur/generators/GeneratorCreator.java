package com.rallevia.smartsiddur.generators;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.UiUtils;

import java.lang.reflect.Array;
import java.util.Date;

/**
 * The creator for {@link TfilaGenerator}, needed because it is Parcelable
 * and therefore requires a {@link android.os.Parcelable.Creator}
 *
 * @param <T> This creator's {@link TfilaGenerator}
 */
public class GeneratorCreator<T extends TfilaGenerator> implements Parcelable.Creator<T> {
    private Class<T> generatorClass;

    public GeneratorCreator(Class<T> generatorClass) {
        this.generatorClass = generatorClass;
    }

    @Override
    public T createFromParcel(Parcel source) {
        // This may return null if reflection fails, so a Parcel read can yield a null element.
        return createGenerator(source);
    }

    @Override
    public T[] newArray(int size) {
        return   createArray(size);
    }

    public T createGenerator(Parcel source) {
        try {
            // Create a new instance from the default constructor
            T tfilaGenerator = generatorClass.newInstance();
            createElement(tfilaGenerator, source);
            return tfilaGenerator;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads all data from the Parcel into the {@link TfilaGenerator}'s fields, filling
     * it with data sent from it
     *
     * @param generator The {@link TfilaGenerator} to fill with new data
     * @param source The {@link Parcel} to read from
     * @return The updated {@link TfilaGenerator} read from the Parcel
     */
    protected T createElement(T generator, Parcel source) {
        // The read order must match the order the generator writes its Parcel: rows, menu,
        // noTahanun byte, avel byte, millis.
        generator.rows = source.createTypedArrayList(TfilaRow.CREATOR);
        generator.menu = UiUtils.readSerializableMap(source,
                Integer.class, String.class);
        generator.noTahanun = source.readByte() == 1;
        generator.avel = source.readByte() == 1;
        generator.millis = source.readLong();
        // calendar is not written to the Parcel. It is rebuilt from millis, so it must be assigned
        // after millis is read.
        generator.calendar = new JewishDate(new Date(generator.millis));
        return generator;
    }

    public T[] createArray(int size) {
        // The array's runtime type is the generator's own class, so callers may hold it as that
        // class's array.
        return (T[]) Array.newInstance(generatorClass, size);
    }
}
