CREATE TABLE VpnInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, time_remain TEXT, previous_date TEXT);
CREATE TABLE Bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL, longitude REAL, address TEXT);
CREATE TABLE FixedPriceLocation (_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL, longitude REAL, name TEXT, district TEXT, userid TEXT);
CREATE TABLE FixedPriceDealRegion (_id INTEGER PRIMARY KEY, region TEXT);
CREATE TABLE FixedPriceDealTitle (_id INTEGER PRIMARY KEY, title TEXT, region_id INTEGER REFERENCES FixedPriceDealRegion(_id));
CREATE TABLE FixedPriceDealArea (_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, title_id INTEGER REFERENCES FixedPriceDealTitle(_id));
INSERT INTO FixedPriceDealRegion (_id, region) VALUES (1, 'English'), (2, '繁體中文'), (3, '简体中文');
INSERT INTO FixedPriceDealTitle (_id, title, region_id) VALUES
(1, 'Airport', 1),
(2, 'Cross-Harbour', 1),
(3, 'New Territories', 1),
(4, '機場', 2),
(5, '過海', 2),
(6, '新界', 2),
(7, '机场', 3),
(8, '过海', 3),
(9, '新界', 3);
INSERT INTO FixedPriceDealArea (description, title_id) VALUES
('Central - Airport  HK$330', 1),
('Causeway Bay - Airport  HK$350', 1),
('Tsim Sha Tsui - Airport  HK$280', 1),
('Sha Tin - Airport  HK$300', 1),
('Central - Tsim Sha Tsui  HK$120', 2),
('Causeway Bay - Mong Kok  HK$130', 2),
('Wan Chai - Hung Hom  HK$100', 2),
('Admiralty - Kowloon Tong  HK$150', 2),
('Mong Kok - Sha Tin  HK$130', 3),
('Tsim Sha Tsui - Tsuen Wan  HK$150', 3),
('Kowloon Tong - Tai Po  HK$170', 3),
('Kowloon Bay - Sai Kung  HK$160', 3),
('中環 - 機場  HK$330', 4),
('銅鑼灣 - 機場  HK$350', 4),
('尖沙咀 - 機場  HK$280', 4),
('沙田 - 機場  HK$300', 4),
('中環 - 尖沙咀  HK$120', 5),
('銅鑼灣 - 旺角  HK$130', 5),
('灣仔 - 紅磡  HK$100', 5),
('金鐘 - 九龍塘  HK$150', 5),
('旺角 - 沙田  HK$130', 6),
('尖沙咀 - 荃灣  HK$150', 6),
('九龍塘 - 大埔  HK$170', 6),
('九龍灣 - 西貢  HK$160', 6),
('中环 - 机场  HK$330', 7),
('铜锣湾 - 机场  HK$350', 7),
('尖沙咀 - 机场  HK$280', 7),
('沙田 - 机场  HK$300', 7),
('中环 - 尖沙咀  HK$120', 8),
('铜锣湾 - 旺角  HK$130', 8),
('湾仔 - 红磡  HK$100', 8),
('金钟 - 九龙塘  HK$150', 8),
('旺角 - 沙田  HK$130', 9),
('尖沙咀 - 荃湾  HK$150', 9),
('九龙塘 - 大埔  HK$170', 9),
('九龙湾 - 西贡  HK$160', 9);
