/*
 * Basic operations on entity type T: fetch by primary key, fetch all, insert, update and delete.
 */
package com.lorvotix.cloud.service.base;

import java.util.List;

/**
 * @className: BaseService
 **/
public interface BaseService<T> {

    T findByPk(Class<T> t, Object pk);

    List<T> findAll(Class<T> t);

    void insert(T t);

    void update(T t);

    void delete(Class<T> t, Object pk);

}
