/*
 * Manages a department hierarchy in which each department stores an innerCode: its parent's
 * innerCode followed by the StringsUtil.formatStrLen(deptCode, 10) segment of its own code.
 * Subtree and ancestor queries pass that innerCode and the guid to the DAO. The id-list methods
 * reuse the entity queries and project them through getDeptIdList. insertDept and updateDept keep
 * innerCode consistent, and updateDept also rewrites every descendant's prefix. deleteDept refuses
 * while child departments, roles or user links still reference the department. The user-department
 * methods look a department up by code within a guid.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysDepts;
import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.admin.entity.SysUserDept;
import com.lorvotix.cloud.admin.repository.SysDeptsDao;
import com.lorvotix.cloud.admin.repository.SysRolesDao;
import com.lorvotix.cloud.admin.repository.SysUserDeptDao;
import com.lorvotix.cloud.admin.service.SysDeptsService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 部门管理业务处理类
 */
@Service("SysDeptsService")
public class SysDeptsServiceImpl extends BaseServiceImpl<SysDepts> implements SysDeptsService {
    /**
     * Department rows. These are used for lookups by primary key and for the innerCode prefix
     * queries.
     */
    @Resource(name = "SysDeptsDao")
    private SysDeptsDao deptsDao;

    /**
     * User-to-department link rows. deleteDept checks them, and the methods that work by code
     * create or remove them.
     */
    @Resource(name = "SysUserDeptDao")
    private SysUserDeptDao userDeptDao;

    @Resource(name = "SysRolesDao")
    private SysRolesDao rolesDao;


    @Override
    public List<SysDepts> listAllDepts(String guid) {
        return deptsDao.listAllDepts(guid);
    }

    /**
     * Runs the same query as listAllDepts but keeps only the ids. A null or empty result gives an
     * empty list.
     */
    @Override
    public List<Long> listAllDeptId(String guid) {
        //部门信息
        List<SysDepts> queryDeptList = deptsDao.listAllDepts(guid);
        //部门ID集合
        return this.getDeptIdList(queryDeptList);
    }

    /**
     * Roots are departments whose upperId is -1. Each returned root carries its subtree in its
     * children, built by sortList.
     */
    @Override
    public List<SysDepts> listTreeDepts(String guid) {
        //部门信息
        List<SysDepts> queryDeptList = deptsDao.listAllDepts(guid);
        //排序，生成树形数据
        return this.sortList(queryDeptList, -1L);
    }

    @Override
    public List<SysDepts> listDeptsByUserId(Long userId, String guid) {
        return deptsDao.listDeptsByUserId(userId, guid);
    }

    @Override
    public List<SysDepts> listChildDepts(Long deptId) {
        return deptsDao.listChildDepts(deptId);
    }

    /**
     * A null id or an unknown department yields an empty list instead of an error. Otherwise the
     * stored row's innerCode and guid drive the subtree query.
     */
    @Override
    public List<SysDepts> listAllChildDepts(Long deptId) {
        if (deptId == null) {
            return Collections.emptyList();
        }

        SysDepts queryDept = this.deptsDao.findByPk(SysDepts.class, deptId);
        if (queryDept == null) {
            return Collections.emptyList();
        }

        return deptsDao.listAllChildDepts(queryDept.getInnerCode(), queryDept.getGuid());
    }

    @Override
    public List<Long> listAllChildDeptId(Long deptId) {
        //查询关联的下属部门信息
        List<SysDepts> queryDeptList = this.listAllChildDepts(deptId);
        //部门ID集合
        return this.getDeptIdList(queryDeptList);
    }

    /**
     * Mirrors listAllChildDepts. The stored row's innerCode and guid select the ancestors, and a
     * null or unknown id gives an empty list.
     */
    @Override
    public List<SysDepts> listAllUpperDepts(Long deptId) {
        if (deptId == null) {
            return Collections.emptyList();
        }

        SysDepts queryDept = this.deptsDao.findByPk(SysDepts.class, deptId);
        if (queryDept == null) {
            return Collections.emptyList();
        }

        return deptsDao.listAllUpperDepts(queryDept.getInnerCode(), queryDept.getGuid());
    }

    @Override
    public List<Long> listAllUpperDeptId(Long deptId) {
        //查询关联的上级部门信息
        List<SysDepts> queryDeptList = this.listAllUpperDepts(deptId);
        //部门ID集合
        return this.getDeptIdList(queryDeptList);
    }

    @Override
    public SysDepts getDeptByDeptCode(String deptCode, String guid) {
        return deptsDao.getDeptByDeptCode(deptCode, guid);
    }

    /**
     * upperId must be non-null, because longValue() is called on it; -1 marks a root. If the given
     * parent id is not found, the department keeps only its own segment, just like a root.
     */
    @Override
    public SysDepts insertDept(SysDepts dept) {
        dept.setInnerCode(StringsUtil.formatStrLen(dept.getDeptCode(), 10));
        //添加部门层级关系
        if (dept.getUpperId().longValue() != -1) {
            SysDepts upperDep = this.deptsDao.findByPk(SysDepts.class, dept.getUpperId());
            if (upperDep != null) {
                // Example: parent innerCode P and own code C give P + formatStrLen(C, 10).
                dept.setInnerCode(upperDep.getInnerCode() + StringsUtil.formatStrLen(dept.getDeptCode(), 10));
            }
        }
        dept.setDeptId(IdWorker.getInstance().nextId());
        dept.setCreateTime(LocalDateTime.now());
        //保存部门信息
        this.deptsDao.insert(dept);
        //返回结果
        return dept;
    }

    /**
     * The incoming dept must carry its current innerCode, which is used to find its subtree and to
     * rewrite descendants. The transaction rolls back the department update and all descendant
     * updates together if any step throws.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public SysDepts updateDept(SysDepts dept) {
        //上级部门不能是当前部门或下属部门
        if (dept.getDeptId().equals(dept.getUpperId())
            || this.isChildDepts(dept.getInnerCode(), dept.getUpperId(), dept.getGuid())) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "上级部门不能是当前部门或下属部门");
        }

        //更新部门层级关系
        String innerCode = StringsUtil.formatStrLen(dept.getDeptCode(), 10);
        // Kept before innerCode is overwritten, because the descendant query and the prefix
        // replacement below both need the old value.
        final String originInnerCode = dept.getInnerCode();
        dept.setInnerCode(innerCode);
        //获取上级部门信息
        if (dept.getUpperId().longValue() != -1) {
            SysDepts upperDep = this.deptsDao.findByPk(SysDepts.class, dept.getUpperId());
            if (upperDep != null) {
                // The new code is built the same way as in insertDept: the parent's code plus the
                // department's own segment.
                innerCode = upperDep.getInnerCode() + innerCode;
                dept.setInnerCode(innerCode);
            }
        }
        dept.setModifyTime(LocalDateTime.now());
        //更新部门信息
        this.deptsDao.update(dept);

        //更新下属部门的层级关系
        List<SysDepts> childDeptList = this.deptsDao.listAllChildDepts(originInnerCode, dept.getGuid());
        for (SysDepts depChild : childDeptList) {
            // The department's own row was already updated above, so it is skipped here.
            if (depChild.getDeptId().equals(dept.getDeptId())) {
                continue;
            }

            // Example: old code AB, new code XB. A child stored as ABC becomes XBC, so the whole
            // subtree follows the move.
            depChild.setInnerCode(depChild.getInnerCode().replaceFirst(originInnerCode, innerCode));
            depChild.setModifyTime(LocalDateTime.now());
            //更新部门信息
            this.deptsDao.update(depChild);
        }
        //返回结果
        return dept;
    }

    /**
     * Returns true when childDeptId appears in the subtree selected by innerCode and guid. It
     * scans the list linearly and stops at the first match.
     */
    public boolean isChildDepts(String innerCode, Long childDeptId, String guid) {
        boolean bResult = false;
        List<SysDepts> list = this.deptsDao.listAllChildDepts(innerCode, guid);
        for (SysDepts sysDepts : list) {
            if (sysDepts.getDeptId().equals(childDeptId)) {
                bResult = true;
                break;
            }
        }
        return bResult;
    }


    /**
     * The checks run in order: existence, direct children, roles, then user links. Any failure
     * throws a ServiceException before anything is deleted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteDept(Long deptId) {
        SysDepts queryDept = this.deptsDao.findByPk(SysDepts.class, deptId);
        if (queryDept == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }

        //验证部门是否存在关联子部门
        List<SysDepts> childDeptList = this.listChildDepts(deptId);
        if (childDeptList != null && !childDeptList.isEmpty()) {
            throw new ServiceException(ResultCode.RECORD_HAS_RELATED_RECORDS, "当前部门存在关联子部门，不可删除");
        }

        //验证部门是否存在下属角色
        List<SysRoles> queryRoleList = this.rolesDao.listRolesByDeptId(deptId);
        if (queryRoleList != null && !queryRoleList.isEmpty()) {
            throw new ServiceException(ResultCode.RECORD_HAS_RELATED_RECORDS, "当前部门存在下属角色信息，不可删除");
        }

        //验证部门是否存在使用用户
        List<SysUserDept> userDeptList = this.userDeptDao.listUserDeptByDeptId(deptId);
        if (userDeptList != null && !userDeptList.isEmpty()) {
            throw new ServiceException(ResultCode.RECORD_HAS_RELATED_RECORDS, "当前部门存在使用用户，不可删除");
        }
        //删除部门
        this.deptsDao.delete(SysDepts.class, deptId);
        //删除用户的部门数据
        this.userDeptDao.deleteUserDeptByDeptId(deptId);
    }

    /**
     * The department must exist within guid. A user already linked to that department code in that
     * guid is rejected with RECORD_HAS_EXISTS, so no duplicate link is inserted.
     */
    @Override
    public void insertUserDeptByCode(Long userId, String deptCode, String guid) {
        //获取部门ID
        SysDepts dept = this.deptsDao.getDeptByDeptCode(deptCode, guid);
        if (dept == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "部门信息不存在");
        }

        //验证用户所属部门是否已存在
        if (this.userDeptDao.getUserDept(userId, deptCode, guid) != null) {
            throw new ServiceException(ResultCode.RECORD_HAS_EXISTS);
        }

        //创建用户的部门数据信息
        SysUserDept userDept = new SysUserDept();
        // The link gets its own generated id. The guid is copied so later lookups by user, code
        // and guid can find the link.
        userDept.setId(IdWorker.getInstance().nextId());
        userDept.setDeptId(dept.getDeptId());
        userDept.setUserId(userId);
        userDept.setGuid(guid);
        this.userDeptDao.insert(userDept);
    }

    @Override
    public void deleteUserDeptByCode(Long userId, String deptCode, String guid) {
        // Removes the link matching the user, department code and guid.
        this.userDeptDao.deleteUserDeptByUserDeptCodeGuid(userId, deptCode, guid);
    }


    /**
     * 从部门集合中获取部门ID集合
     *
     * @param queryDeptList 部门集合
     * @return 返回部门ID集合
     */
    private List<Long> getDeptIdList(List<SysDepts> queryDeptList) {
        // A null or empty input returns an empty list. Otherwise the ids are kept in input order.
        if (queryDeptList == null || queryDeptList.isEmpty()) {
            return Collections.emptyList();
        }

        List<Long> deptIdList = new ArrayList<Long>(queryDeptList.size());
        for (SysDepts dept : queryDeptList) {
            deptIdList.add(dept.getDeptId());
        }
        return deptIdList;
    }

    /**
     * 部门排序
     *
     * @param queryDeptList 部门信息
     * @param upperId       上级ID
     * @return 返回部门集合
     */
    private List<SysDepts> sortList(List<SysDepts> queryDeptList, Long upperId) {
        // Each call rescans the whole list for departments whose upperId equals the given upperId,
        // then recurses with each match's id. Example: A(upper -1), B(upper A), C(upper B) give
        // [A{children [B{children [C]}]}].
        if (queryDeptList == null || queryDeptList.isEmpty()) {
            return Collections.emptyList();
        }
        List<SysDepts> sortDeptList = new ArrayList<SysDepts>();
        for (SysDepts dept : queryDeptList) {
            if (dept.getUpperId().equals(upperId)) {
                //设置部门信息的子部门
                dept.setChildren(this.sortList(queryDeptList, dept.getDeptId()));
                sortDeptList.add(dept);
            }
        }
        return sortDeptList;
    }

}
