/*
 * Declares the persistence operations for entity type T: lookup, insert, update and delete by
 * class and primary key, batch writes, counts, queries in HQL or native SQL, and raw statements.
 * Most query kinds come in pairs, one binding positional varargs and the other binding a map of
 * named parameters.
 */
package com.lorvotix.cloud.repository.base;

import com.lorvotix.cloud.common.utils.QueryResult;

import java.util.List;
import java.util.Map;

public interface BaseDao<T> {

    T findByPk(Class<T> t, Object pk);

    List<T> findAll(Class<T> t);

    void insert(T t);

    void batchInsert(List<T> ts);

    void update(T t);

    void batchUpdate(List<T> ts);

    void delete(Class<T> t, Object pk);


    long getCountByHQL(String hql, Object... ele);

    long getCountByHQL(String hql, Map<String, Object> params);

    long getCountBySQL(String sql, Object... ele);

    long getCountBySQL(String sql, Map<String, Object> params);

    List<T> findByHQL(String hql, Object... ele);

    List<T> findByHQL(String hql, Map<String, Object> params);

    /**
     * These overloads add rows and limit ahead of the query string and otherwise take the same
     * arguments as the forms above.
     */
    List<T> findByHQL(int rows, int limit, String hql, Object... ele);

    List<T> findByHQL(int rows, int limit, String hql, Map<String, Object> params);

    /**
     * Native SQL results come back as a list of String-keyed maps, or as a list of T in the Map2T
     * forms.
     */
    List<Map<String, Object>> findBySQLToMap(String sql, Map<String, Object> params);

    List<Map<String, Object>> findBySQLToMap(int rows, int limit, String sql, Map<String, Object> params);

    List<T> findBySQLToMap2T(String sql, Map<String, Object> params);

    List<T> findBySQLToMap2T(int rows, int limit, String sql, Map<String, Object> params);

    QueryResult<T> getQueryResultByHQL(int rows, int limit, String hql, Object... ele);

    QueryResult<T> getQueryResultByHQL(int rows, int limit, String hql, Map<String, Object> params);

    QueryResult<Map<String, Object>> getQueryResultBySQLToMap(int rows, int limit, String sql, Map<String, Object> params);

    QueryResult<T> getQueryResultBySQLToMap2T(int rows, int limit, String sql, Map<String, Object> params);



    /**
     * The execute forms return an int. The SQL forms take no parameters or a named map, and the
     * HQL forms take none or positional values.
     */
    int execSQL(String sql);

    int execSQL(String sql, Map<String, Object> params);

    int execHQL(String hql);

    int execHQL(String hql, Object... ele);

}
