-- Seed rows. Runs at every start; INSERT IGNORE keeps existing rows.

-- == sign-in and users ==

-- platform 4O45g62Olp0v52P23t with its data centre dept (code 999999), the built-in roles and the
-- resources the authorization manager matches: /api/** and /oauth/** for anyone, /security/** for
-- a signed-in (registered) user, /** for the administrator
INSERT IGNORE INTO sys_guids (guid, guid_code, guid_name, upper_id, inner_code, version_no, order_no, create_user, create_time)
VALUES ('4O45g62Olp0v52P23t', 'cloud', '云平台', '-1', 'G000001', '1.0.0', 1, 1, NOW());

INSERT IGNORE INTO sys_depts (dept_id, upper_id, dept_name, dept_code, inner_code, area_no, order_no, guid, create_user, create_time)
VALUES (1, -1, '数据中心', '999999', '0000999999', '000000', 9999, '4O45g62Olp0v52P23t', 1, NOW());

INSERT IGNORE INTO sys_roles (role_id, role_type, role_name, role_code, summary, order_no, dept_id, guid, create_user, create_time) VALUES
(1, '2', '匿名用户', 'ROLE_ANONYMOUS', '未登录与所有登录用户', 1, 1, '4O45g62Olp0v52P23t', 1, NOW()),
(2, '2', '注册用户', 'ROLE_REGISTER', '注册账号的默认角色', 2, 1, '4O45g62Olp0v52P23t', 1, NOW()),
(3, '0', '系统管理员', 'ROLE_ADMIN', '全部资源', 9999, 1, '4O45g62Olp0v52P23t', 1, NOW());

INSERT IGNORE INTO sys_resources (res_id, res_type, res_name, content, summary, guid, order_no, create_user, create_time) VALUES
(1, 'URL', '公开接口', '/api/**', '登录、注册、验证码等', '4O45g62Olp0v52P23t', 1, 1, NOW()),
(2, 'URL', '开放认证接口', '/oauth/**', '', '4O45g62Olp0v52P23t', 2, 1, NOW()),
(3, 'URL', '当前用户接口', '/security/**', '当前登录用户的信息与设置', '4O45g62Olp0v52P23t', 3, 1, NOW()),
(4, 'URL', '全部数据资源', '/**', '', '4O45g62Olp0v52P23t', 9999, 1, NOW());

INSERT IGNORE INTO sys_role_res (id, role_id, res_id, guid) VALUES
(1, 1, 1, '4O45g62Olp0v52P23t'),
(2, 1, 2, '4O45g62Olp0v52P23t'),
(3, 2, 3, '4O45g62Olp0v52P23t'),
(4, 3, 4, '4O45g62Olp0v52P23t');

-- administrator: user name admin, password admin123 (pwd = BCrypt('admin123' + salt))
INSERT IGNORE INTO sys_users (user_id, user_name, pwd, salt, enable, create_time)
VALUES (1, 'admin', '$2a$10$cA68R0UpRhVBIwP2DseureP6j4r.PiLmyQwHGwuNjJ4enNMYsqIBm', 'Kq7vN2xR8mT4wZ1c', 'T', NOW());
INSERT IGNORE INTO sys_user_login (id, user_id, login_type, login_account, enable, create_time)
VALUES (1, 1, 'UserCode', 'admin', 'T', NOW());
INSERT IGNORE INTO sys_user_base (user_id, nick_name) VALUES (1, 'admin');
INSERT IGNORE INTO sys_user_config (user_id, guid, config_json) VALUES (1, '4O45g62Olp0v52P23t', '{"deptId":"1"}');
INSERT IGNORE INTO sys_user_pass (id, user_id, change_password, change_time)
VALUES (1, 1, '$2a$10$cA68R0UpRhVBIwP2DseureP6j4r.PiLmyQwHGwuNjJ4enNMYsqIBm', NOW());
INSERT IGNORE INTO sys_user_guid (id, user_id, guid) VALUES (1, 1, '4O45g62Olp0v52P23t');
INSERT IGNORE INTO sys_user_dept (id, user_id, dept_id, guid) VALUES (1, 1, 1, '4O45g62Olp0v52P23t');
INSERT IGNORE INTO sys_user_role (id, user_id, role_id, guid) VALUES (1, 1, 3, '4O45g62Olp0v52P23t');

-- sign-in rules (type 'S'), the platform defaults of new accounts (guid 4O45g62Olp0v52P23t) and the
-- SMS sign name, templates (value = Aliyun template code, remark = FreeMarker text) and platform
-- name of the code messages (guid 4O69l87Wsd9v26A61t)
INSERT IGNORE INTO sys_params (param_id, param_type, param_name, param_key, param_value, remark, guid, order_no, create_user, create_time) VALUES
(1, 'S', '登录失败锁定次数', 'system.password.retry.time', '5', '失败次数超过该值后锁定账号', '', 1, 1, NOW()),
(2, 'S', '登录锁定时长(分钟)', 'system.password.lock.minutes', '10', '', '', 2, 1, NOW()),
(3, 'S', '登录验证的来源渠道', 'system.login.verify.sources', 'WEB', '', '', 3, 1, NOW()),
(4, 'S', '开启登录图片验证码', 'system.login.captcha.enable', 'true', '', '', 4, 1, NOW()),
(5, 'S', '需要图片验证码的失败次数', 'system.login.captcha.password.retry_time', '3', '', '', 5, 1, NOW()),
(6, 'S', '开启登录短信验证码', 'system.login.smscode.enable', 'false', '', '', 6, 1, NOW()),
(7, 'S', '需要短信验证码的失败次数', 'system.login.smscode.password.retry_time', '4', '', '', 7, 1, NOW()),
(8, 'S', '密码有效天数', 'system.password.expires.maxdays', '365', '', '', 8, 1, NOW()),
(9, 'S', '密码过期提醒天数', 'system.password.expires.warndays', '15', '', '', 9, 1, NOW()),
(10, 'S', '重置密码默认值', 'system.password.reset.default', 'Cloud@123456', '', '', 10, 1, NOW()),
(11, 'S', '密码最小长度', 'system.password.length.min', '6', '', '', 11, 1, NOW()),
(12, 'S', '密码强度等级', 'system.password.strength.level', '2', '1字母 2字母+数字 3大小写字母+数字 4再加特殊字符 5再不含登录名', '', 12, 1, NOW()),
(13, 'S', '记住历史密码数', 'system.password.change.remember', '3', '', '', 13, 1, NOW()),
(20, 'P', '注册用户默认部门', 'platform.user.depts.default', '999999', '部门编码', '4O45g62Olp0v52P23t', 20, 1, NOW()),
(21, 'P', '注册用户默认角色', 'platform.user.roles.default', 'ROLE_REGISTER', '角色编码', '4O45g62Olp0v52P23t', 21, 1, NOW()),
(30, 'P', '平台名称', 'platform.name', '云平台', '', '4O69l87Wsd9v26A61t', 30, 1, NOW()),
(31, 'P', '短信签名', 'platform.msg.sign', '云平台', '', '4O69l87Wsd9v26A61t', 31, 1, NOW()),
(32, 'P', '登录短信模板', 'platform.msg.login.template', 'SMS_000000001', '【${signature}】您的登录验证码为${code}，10分钟内有效。', '4O69l87Wsd9v26A61t', 32, 1, NOW()),
(33, 'P', '注册短信模板', 'platform.msg.register.template', 'SMS_000000002', '【${signature}】您的注册验证码为${code}，10分钟内有效。', '4O69l87Wsd9v26A61t', 33, 1, NOW()),
(34, 'P', '变更短信模板', 'platform.msg.change.template', 'SMS_000000003', '【${signature}】您正在绑定手机号码，验证码为${code}，10分钟内有效。', '4O69l87Wsd9v26A61t', 34, 1, NOW()),
(35, 'P', '重置密码短信模板', 'platform.msg.reset.template', 'SMS_000000004', '【${signature}】您正在重置密码，验证码为${code}，10分钟内有效。', '4O69l87Wsd9v26A61t', 35, 1, NOW()),
(36, 'P', '身份认证短信模板', 'platform.msg.auth.template', 'SMS_000000005', '【${signature}】您正在进行身份认证，验证码为${code}，10分钟内有效。', '4O69l87Wsd9v26A61t', 36, 1, NOW());
