/*
 * Implements BaseService by passing each call straight to the BaseDao bean and adding a
 * transaction around each write.
 */
package com.lorvotix.cloud.service.base.impl;

import com.lorvotix.cloud.repository.base.BaseDao;
import com.lorvotix.cloud.service.base.BaseService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @className: BaseServiceImpl
 **/
@Service("BaseService")
public class BaseServiceImpl<T> implements BaseService<T> {

    @Lazy
    @Resource(name = "BaseDao")
    private BaseDao<T> baseDao;

    @Override
    public T findByPk(Class<T> t, Object pk) {
        return baseDao.findByPk(t, pk);
    }

    @Override
    public List<T> findAll(Class<T> t) {
        return baseDao.findAll(t);
    }

    /**
     * rollbackFor Exception makes checked exceptions roll back too; by default Spring rolls back
     * only on unchecked ones.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void insert(T t) {
        baseDao.insert(t);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void update(T t) {
        baseDao.update(t);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(Class<T> t, Object pk) {
        baseDao.delete(t, pk);
    }
}
