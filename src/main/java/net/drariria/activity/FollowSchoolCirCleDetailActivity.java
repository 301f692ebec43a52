package net.drariria.activity;

/**
 * 关注学校的校友圈详情：与CirCleDetailActivity相同（同样的extra和返回结果）
 */
public class FollowSchoolCirCleDetailActivity extends CirCleDetailActivity {
}
