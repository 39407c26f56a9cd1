/*
 * Lets a Retrofit parameter marked with Json be sent as JSON text. The factory borrows the
 * request-body converter of a delegate factory, writes the value's body into an okio Buffer, and
 * reads the bytes back as a UTF-8 string.
 */
package com.norberel.common.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Query and path values annotated with {@link Json} are sent as their JSON text.
 */
public final class JsonQueryParameters {

    public static final class JsonStringConverterFactory extends Converter.Factory {

        private final Converter.Factory delegateFactory;

        public JsonStringConverterFactory(Converter.Factory delegateFactory) {
            this.delegateFactory = delegateFactory;
        }

        @Override
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Only a parameter carrying Json is handled. Returning null tells Retrofit this
            // factory declines, so other parameters use the next factory or the default string
            // conversion.
            for (Annotation annotation : annotations) {
                if (annotation instanceof Json) {
                    @SuppressWarnings("unchecked")
                    final Converter<Object, RequestBody> delegate = (Converter<Object, RequestBody>)
                            delegateFactory.requestBodyConverter(type, annotations, new Annotation[0], retrofit);
                    return new Converter<Object, String>() {
                        @Override
                        public String convert(Object value) throws IOException {
                            Buffer buffer = new Buffer();
                            delegate.convert(value).writeTo(buffer);
                            return buffer.readUtf8();
                        }
                    };
                }
            }
            return null;
        }
    }
}
