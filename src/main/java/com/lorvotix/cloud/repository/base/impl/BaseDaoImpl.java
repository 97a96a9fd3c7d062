/*
 * Generic JPA data access for one entity type, all through the injected EntityManager. It covers
 * single-row reads and writes, list and count queries in HQL or native SQL, and paged queries.
 * Each paged query runs two statements with the same bindings: a count query derived by rewriting
 * the query text, then the windowed list query. Their results are combined into a QueryResult. The
 * static helpers do the shared work of binding parameters, converting tuples to maps, doing the
 * page arithmetic and stripping the outer ORDER BY.
 */
package com.lorvotix.cloud.repository.base.impl;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Parameter;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.GenericTypeResolver;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA implementation of BaseDao. HQL takes its varargs at the ordinal labels ?1..?n (a Collection
 * fills an IN (...)); native SQL takes :name parameters from a Map (a List fills an IN (...)) and
 * answers each row as a Map of column alias to value. rows is the row offset and limit the page
 * size. The writes carry their own transaction, so they also work when the caller has none.
 */
@Repository("BaseDao")
public class BaseDaoImpl<T> implements BaseDao<T> {

    /**
     * Case-insensitive with word boundaries, so "order  by" and "ORDER\nBY" match, but "reorder
     * by" does not.
     */
    private static final Pattern ORDER_BY = Pattern.compile("(?i)\\border\\s+by\\b");

    /**
     * The trailing word boundary keeps a name such as "fromDate" from matching.
     */
    private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\b");

    @PersistenceContext
    protected EntityManager em;

    @Override
    public T findByPk(Class<T> t, Object pk) {
        return em.find(t, pk);
    }

    @Override
    public List<T> findAll(Class<T> t) {
        // The entity is named by its fully qualified class name.
        return em.createQuery("FROM " + t.getName(), t).getResultList();
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void insert(T t) {
        em.persist(t);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void batchInsert(List<T> ts) {
        // All items persist in the one transaction of this call, so an exception on any item rolls
        // back the whole batch.
        for (T t : ts) {
            em.persist(t);
        }
    }

    /**
     * A merge: inserts the row when its id is new.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void update(T t) {
        em.merge(t);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void batchUpdate(List<T> ts) {
        for (T t : ts) {
            em.merge(t);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(Class<T> t, Object pk) {
        // The entity is looked up first, so an unknown key does nothing instead of failing.
        T entity = em.find(t, pk);
        if (entity != null) {
            em.remove(entity);
        }
    }

    /**
     * The query must count already.
     */
    @Override
    public long getCountByHQL(String hql, Object... ele) {
        // The result is read as Number so that any numeric count type comes back as a long.
        return ((Number) bind(em.createQuery(hql), ele).getSingleResult()).longValue();
    }

    @Override
    public long getCountByHQL(String hql, Map<String, Object> params) {
        return ((Number) bind(em.createQuery(hql), params).getSingleResult()).longValue();
    }

    @Override
    public long getCountBySQL(String sql, Object... ele) {
        // The count's type depends on the database driver, so the Number cast works for any of
        // them.
        return ((Number) bind(em.createNativeQuery(sql), ele).getSingleResult()).longValue();
    }

    @Override
    public long getCountBySQL(String sql, Map<String, Object> params) {
        return ((Number) bind(em.createNativeQuery(sql), params).getSingleResult()).longValue();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> findByHQL(String hql, Object... ele) {
        return bind(em.createQuery(hql), ele).getResultList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> findByHQL(String hql, Map<String, Object> params) {
        return bind(em.createQuery(hql), params).getResultList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> findByHQL(int rows, int limit, String hql, Object... ele) {
        // rows is an offset, not a page number. For example, rows 20 with limit 10 returns results
        // 21 to 30.
        return bind(em.createQuery(hql), ele).setFirstResult(rows).setMaxResults(limit).getResultList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> findByHQL(int rows, int limit, String hql, Map<String, Object> params) {
        return bind(em.createQuery(hql), params).setFirstResult(rows).setMaxResults(limit).getResultList();
    }

    @Override
    public List<Map<String, Object>> findBySQLToMap(String sql, Map<String, Object> params) {
        // Tuple results keep the column aliases, which toMaps uses as map keys.
        return toMaps(bind(em.createNativeQuery(sql, Tuple.class), params));
    }

    @Override
    public List<Map<String, Object>> findBySQLToMap(int rows, int limit, String sql, Map<String, Object> params) {
        return toMaps(bind(em.createNativeQuery(sql, Tuple.class), params).setFirstResult(rows).setMaxResults(limit));
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> findBySQLToMap2T(String sql, Map<String, Object> params) {
        // The entity class is resolved from the subclass's type argument, so columns map onto T
        // rather than onto a raw array.
        return bind(em.createNativeQuery(sql, entityClass()), params).getResultList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> findBySQLToMap2T(int rows, int limit, String sql, Map<String, Object> params) {
        return bind(em.createNativeQuery(sql, entityClass()), params).setFirstResult(rows).setMaxResults(limit).getResultList();
    }

    @Override
    public QueryResult<T> getQueryResultByHQL(int rows, int limit, String hql, Object... ele) {
        // The count runs first with the same ordinal bindings. That works because countHql changes
        // only the select part and the ORDER BY, and keeps the ?n labels.
        long total = getCountByHQL(countHql(hql), ele);
        return page(rows, limit, total, findByHQL(rows, limit, hql, ele));
    }

    @Override
    public QueryResult<T> getQueryResultByHQL(int rows, int limit, String hql, Map<String, Object> params) {
        long total = getCountByHQL(countHql(hql), params);
        return page(rows, limit, total, findByHQL(rows, limit, hql, params));
    }

    @Override
    public QueryResult<Map<String, Object>> getQueryResultBySQLToMap(int rows, int limit, String sql, Map<String, Object> params) {
        // The SQL is wrapped as a derived table instead of having its select list rewritten, so
        // DISTINCT or GROUP BY in it still count correctly.
        long total = getCountBySQL(countSql(sql), params);
        return page(rows, limit, total, findBySQLToMap(rows, limit, sql, params));
    }

    @Override
    public QueryResult<T> getQueryResultBySQLToMap2T(int rows, int limit, String sql, Map<String, Object> params) {
        long total = getCountBySQL(countSql(sql), params);
        return page(rows, limit, total, findBySQLToMap2T(rows, limit, sql, params));
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int execSQL(String sql) {
        return em.createNativeQuery(sql).executeUpdate();
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int execSQL(String sql, Map<String, Object> params) {
        return bind(em.createNativeQuery(sql), params).executeUpdate();
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int execHQL(String hql) {
        return em.createQuery(hql).executeUpdate();
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public int execHQL(String hql, Object... ele) {
        return bind(em.createQuery(hql), ele).executeUpdate();
    }

    /** ele[i] goes to the label ?(i+1). */
    private static Query bind(Query query, Object[] ele) {
        if (ele != null) {
            for (int i = 0; i < ele.length; i++) {
                // JPA ordinal parameters start at 1, hence i + 1.
                query.setParameter(i + 1, ele[i]);
            }
        }
        return query;
    }

    /** Binds each :name of the query that the map holds; a name it lacks fails at execution. */
    private static Query bind(Query query, Map<String, Object> params) {
        if (params != null) {
            // The loop walks the query's own parameters, so extra map keys are ignored. Positional
            // parameters have no name and are skipped.
            for (Parameter<?> p : query.getParameters()) {
                if (p.getName() != null && params.containsKey(p.getName())) {
                    query.setParameter(p.getName(), params.get(p.getName()));
                }
            }
        }
        return query;
    }

    private static List<Map<String, Object>> toMaps(Query query) {
        @SuppressWarnings("unchecked")
        List<Tuple> tuples = query.getResultList();
        List<Map<String, Object>> maps = new ArrayList<>(tuples.size());
        for (Tuple tuple : tuples) {
            // LinkedHashMap keeps the columns in select order.
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < tuple.getElements().size(); i++) {
                map.put(tuple.getElements().get(i).getAlias(), tuple.get(i));
            }
            maps.add(map);
        }
        return maps;
    }

    private static <E> QueryResult<E> page(int rows, int limit, long total, List<E> list) {
        QueryResult<E> result = new QueryResult<>();
        result.setTotal(total);
        result.setNumPerPage(limit);
        // A limit of zero or less leaves the page count and page index unset and avoids dividing
        // by zero. For example, total 25 with limit 10 gives (25 + 9) / 10 = 3 pages, and rows 20
        // gives page index 20 / 10 + 1 = 3.
        if (limit > 0) {
            result.setPageCount((int) ((total + limit - 1) / limit));
            result.setPageIndex(rows / limit + 1);
        }
        result.setRows(list);
        return result;
    }

    /** "FROM X ..." or "SELECT x FROM X ..." counted, without its ORDER BY. */
    private static String countHql(String hql) {
        String query = withoutOrderBy(hql).trim();
        // The first top-level FROM splits the select clause from the rest. If there is none, from
        // is -1 and Math.max makes both cuts start at 0.
        int from = topLevel(FROM, query, false);
        String select = query.substring(0, Math.max(from, 0)).trim();
        // The first six characters, taken as SELECT, are dropped and what remains is counted. So
        // "SELECT DISTINCT u FROM User u ORDER BY u.id" becomes "SELECT COUNT(DISTINCT u) FROM
        // User u". "FROM QuartzJob WHERE ..." has an empty select and becomes "SELECT COUNT(*)
        // FROM QuartzJob WHERE ...".
        String what = select.isEmpty() ? "*" : select.substring("SELECT".length()).trim();
        return "SELECT COUNT(" + what + ") " + query.substring(Math.max(from, 0));
    }

    private static String countSql(String sql) {
        // The outer ORDER BY is removed before wrapping, since a sort inside a derived table adds
        // nothing to a count.
        return "SELECT COUNT(1) FROM (" + withoutOrderBy(sql) + ") t";
    }

    /** Cuts the query's own closing ORDER BY (not one inside parentheses). */
    private static String withoutOrderBy(String query) {
        // Searching for the last top-level match cuts only the outer ORDER BY. One inside a
        // parenthesised subquery has depth 1 and is passed over.
        int at = topLevel(ORDER_BY, query, true);
        return at < 0 ? query : query.substring(0, at);
    }

    /** Position of the first (or last) match outside any parentheses, or -1. */
    private static int topLevel(Pattern pattern, String query, boolean last) {
        int found = -1;
        Matcher m = pattern.matcher(query);
        while (m.find()) {
            int depth = 0;
            // The depth is the number of open parentheses before the match. For example, "(a)
            // order by" gives +1 then -1, so depth 0 and the match counts.
            for (int i = 0; i < m.start(); i++) {
                char c = query.charAt(i);
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            }
            if (depth == 0) {
                found = m.start();
                if (!last) {
                    break;
                }
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private Class<T> entityClass() {
        // The type argument is resolved from the runtime subclass. For a class declared as
        // extending BaseDaoImpl<QuartzJob>, it gives QuartzJob.
        return (Class<T>) GenericTypeResolver.resolveTypeArgument(getClass(), BaseDaoImpl.class);
    }
}
