package com.valsaro.android.net.model;

/**
 * Base of the plain response models.
 */
public class BaseModel extends ApiError {
}
