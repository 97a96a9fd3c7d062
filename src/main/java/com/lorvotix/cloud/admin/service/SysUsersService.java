package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.dto.UserImportDto;
import com.lorvotix.cloud.admin.entity.SysUsers;
import com.lorvotix.cloud.admin.vo.UserVo;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.security.dto.PasswordChangeDto;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

/**
 * User service over SysUsers. queryUsersResult filters by deptId, roleId, login account, user
 * name and guid. Registration needs a user name, mobile, captcha, password and its
 * confirmation, but initAccountForUserMobile needs only the mobile. Passwords change
 * in three ways: resetUserPass by user id, updateUserPass with a PasswordChangeDto, and
 * resetUserPassForCaptcha with type, account, captcha and two passwords. importUsers takes UserImportDto
 * rows.
 */
public interface SysUsersService extends BaseService<SysUsers> {

    /**
     * 分页查询用户信息
     *
     * @param pageNum  页码
     * @param pageSize 每页条数
     * @param deptId   所属部门
     * @param roleId   角色id
     * @param loginAccount 登录账号
     * @param userName 用户名称
     * @param guid     平台标识
     * @return
     */
    QueryResult<UserVo> queryUsersResult(int pageNum, int pageSize, Long deptId, Long roleId, String loginAccount, String userName, String guid);

    /**
     * 查询用户信息
     *
     * @param userIds 用户id
     * @return
     */
    List<UserVo> listUserByIds(List<Long> userIds);

    /**
     * 手机用户注册账号
     *
     * @param userName 用户名称
     * @param mobile   手机号
     * @param captcha  验证码
     * @param password 用户密码
     * @param password2 确认密码
     */
    void registerAccountForUserMobile(String userName, String mobile, String captcha, String password, String password2);

    /**
     * 手机用户生成账号
     *
     * @param mobile 手机号
     */
    void initAccountForUserMobile(String mobile);

    /**
     * 用户信息导入
     *
     * @param sysUsers 用户信息
     */
    void importUsers(List<UserImportDto> sysUsers);

    /**
     * 添加用户信息
     *
     * @param sysUsers 用户信息实体
     */
    void insertUsers(SysUsers sysUsers);

    /**
     * 编辑用户信息
     *
     * @param sysUsers 用户信息实体
     */
    void updateUsers(SysUsers sysUsers);

    /**
     * 删除用户信息
     *
     * @param userId 用户id
     */
    void deleteUsers(Long userId);


    /**
     * 重置用户密码
     *
     * @param userId 用户id
     */
    void resetUserPass(Long userId);

    /**
     * 更新用户密码
     *
     * @param passwordChange 密码修改实体
     */
    void updateUserPass(PasswordChangeDto passwordChange);

    /**
     * 重置用户密码
     *
     * @param resetType 账号类型
     * @param resetAccount 用户账号
     * @param captcha  验证码
     * @param password 新密码
     * @param confirmPassword 确认密码
     */
    void resetUserPassForCaptcha(String resetType, String resetAccount, String captcha, String password, String confirmPassword);
}
