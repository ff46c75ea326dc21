/*
 * Adapts lambdas that throw checked exceptions to the java.util.function types, for use in calls
 * such as stream map or forEach. Failures surface as RuntimeException with the original as cause.
 */
package com.myapp.games.dartmaster.commons;

import java.util.function.Consumer;
import java.util.function.Function;

public class LambdaHelper {

    public static <T, R> Function<T, R> mapUnchecked(ThrowingFunction<T, R> tc) {
        return param -> {
            try {
                return tc.apply(param);
            } catch (Exception ex) {
                // Unchecked exceptions are wrapped as well, so callers must unwrap getCause to see
                // the original.
                throw new RuntimeException(ex);
            }
        };
    }

    public static <T, R> Consumer<T> consumeUnchecked(ThrowingConsumer<T> tc) {
        return param -> {
            try {
                tc.accept(param);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        };
    }

    @FunctionalInterface
    public interface ThrowingFunction<T, R> {
        R apply(T t) throws Exception;
    }

    @FunctionalInterface
    public interface ThrowingConsumer<T> {
        void accept(T t) throws Exception;
    }
}
