// Stand-in for BadgeView (q.rorbin:badgeview, not served by any registry): the badge bound to a view.
package q.rorbin.badgeview;

public interface Badge {
    Badge setBadgeNumber(int badgeNum);

    Badge setBadgeTextSize(float size, boolean isSpValue);
}
