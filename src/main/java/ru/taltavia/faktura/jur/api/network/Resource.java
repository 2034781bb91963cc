/*
 * Bundles a status code with optional data and error details for one request result. The factories
 * build status 1 for success and status 2 for loading; any other status has to go through the
 * constructor.
 */
package ru.taltavia.faktura.jur.api.network;

import java.util.Map;

import ru.taltavia.faktura.network.exception.CustomRequestException;

/**
 * A generic class that describes a data with a status
 */
public class Resource<T> {

    public int status;
    public int code;
    public T data;
    public int partSize;
    public String message;
    public CustomRequestException exception;
    public Map<String, String> parameterValues;

    /**
     * The raw Map is stored unchecked as Map<String, String>.
     */
    public Resource(int status, T data, int partSize, int code, String message,
                    CustomRequestException exception, Map parameterValues) {
        this.status = status;
        this.data = data;
        this.partSize = partSize;
        this.code = code;
        this.message = message;
        this.exception = exception;
        this.parameterValues = parameterValues;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public int getPartSize() {
        return partSize;
    }

    public static <T> Resource<T> successResource(T data, int partSize) {
        // Success carries code 0 and no message or exception.
        return new Resource<>(1, data, partSize, 0,
                null, null, null);
    }

    public static <T> Resource<T> loadingResource() {
        // Loading carries no data and a partSize of 0.
        return new Resource<>(2, null, 0, 0,
                null, null, null);
    }

}
